/*
 * Round-trips TCF v2 consent strings through TCFStringManager. It builds a core segment,
 * optionally adds disclosed-vendor and publisher segments, saves the string to the default shared
 * preferences and decodes it back. The consent helper fixes every core field except the two vendor
 * sets, so tests vary only how vendors are encoded. They cover bitfield and range vendor sections
 * and the null or empty results for invalid or partial input.
 */
package com.wellevex.iabtcf

import android.preference.PreferenceManager
import com.wellevex.iabtcf.consent.implementation.v2.DisclosedVendorBuilder
import com.wellevex.iabtcf.consent.implementation.v2.PublisherTCBuilder
import com.wellevex.iabtcf.consent.implementation.v2.VendorConsentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TCFStringManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun consent(vendors: Set<Int>, interests: Set<Int>) = VendorConsentBuilder().apply {
        cmpID = 300
        cmpVersion = 2
        vendorListVersion = 48
        tcfPolicyVersion = 4
        consentLanguage = "EN"
        publisherCountryCode = "DE"
        // TCF stores times in deciseconds, so these millisecond values are multiples of 100 and
        // decode back unchanged.
        createdMills = 1_700_000_000_000
        lastUpdatedMills = 1_700_000_100_000
        allowedPurposes = setOf(1, 3, 4)
        specialFeatureOptInIds = setOf(1)
        allowedVendorIds = vendors
        legitimateInterestVendorIds = interests
    }

    @Test
    fun savesReadsBackAndDecodesTheConsentString() {
        val vendors = (1..8).toSet() + 755
        val built = consent(vendors, setOf(2, 5))
        val disclosed = DisclosedVendorBuilder().apply { disclosedVendorSet = setOf(10, 11, 12, 900) }
        val publisher = PublisherTCBuilder().apply {
            allowedPubPurposeIds = setOf(2, 7)
            numCustomPurposes = 3
            allowedCustomPurposesIds = setOf(2)
            customPurposesLITransparency = setOf(3)
        }
        TCFStringManager.saveTcfString(context, built, disclosed, publisher)

        val saved = TCFStringManager.getLocalTcfString(context)!!
        // The saved string equals what createTCFV2String returns for the same three builders.
        assertEquals(TCFStringManager.createTCFV2String(built, disclosed, publisher), saved)
        // Segment types in the first three bits: core 0 (with version 2), disclosed vendors 1, publisher 3.
        assertEquals(listOf('C', 'I', 'a'), saved.split(".").map { it[0] })
        val decoded = TCFStringManager.getLocalVendorConsent(context)!!
        assertEquals(2, decoded.version)
        assertEquals(1_700_000_000_000, decoded.createdMills)
        assertEquals(300, decoded.cmpID)
        assertEquals(48, decoded.vendorListVersion)
        assertEquals("EN", decoded.consentLanguage)
        assertEquals("DE", decoded.publisherCountryCode)
        assertEquals(setOf(1, 3, 4), decoded.allowedPurposesIds)
        assertEquals(setOf(1), decoded.specialFeatureOptInIds)
        assertEquals(vendors, decoded.allowedVendorIds)
        assertEquals(setOf(2, 5), decoded.allowedLegitimateInterestVendorIds)
        assertEquals(setOf(10, 11, 12, 900), TCFStringManager.decodeDisclosedVendor(saved)!!.getDisclosedVendorIds())
        val publisherTC = TCFStringManager.decodePublisherTC(saved)!!
        assertEquals(setOf(2, 7), publisherTC.allowedPubPurposesIds)
        assertEquals(setOf(2), publisherTC.allowedCustomPurposes)
        assertEquals(setOf(3), publisherTC.customPurposesLITransparency)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Purposes 1, 3 and 4 become one character per purpose from 1 up to the highest, giving
        // "1011". The legitimate interest on custom purpose 3, out of 3 custom purposes, gives
        // "001".
        assertEquals("1011", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("001", prefs.getString("IABTCF_PublisherCustomPurposesLegitimateInterests", null))
    }

    @Test
    fun rangeAndBitfieldSectionsDecodeToTheVendorsBuilt() {
        // Consent as a bitfield, legitimate interest as ranges (a run and a single id).
        val interests = (300..310).toSet() + 3
        // Ids 300 to 310 form the run and id 3 the single id. The two null segments make a
        // core-only string.
        val string = TCFStringManager.createTCFV2String(consent(setOf(1, 3, 4), interests), null, null)
        val decoded = TCFStringManager.decodeVendorConsent(string)!!
        assertEquals(setOf(1, 3, 4), decoded.allowedVendorIds)
        assertEquals(interests, decoded.allowedLegitimateInterestVendorIds)
        // Both as ranges.
        val both = TCFStringManager.decodeVendorConsent(
            TCFStringManager.createTCFV2String(consent(interests, setOf(40, 41, 700)), null, null))!!
        assertEquals(interests, both.allowedVendorIds)
        assertEquals(setOf(40, 41, 700), both.allowedLegitimateInterestVendorIds)
        val disclosed = DisclosedVendorBuilder().apply { disclosedVendorSet = setOf(1, 2, 5) }
        // A disclosed-vendor segment built without going through a string reports the same ids.
        assertEquals(setOf(1, 2, 5), disclosed.build().getDisclosedVendorIds())
    }

    @Test
    fun invalidOrMissingStringsGiveNothing() {
        // A null consentLanguage makes creation return an empty string.
        assertEquals("", TCFStringManager.createTCFV2String(consent(setOf(1), setOf(1)).apply { consentLanguage = null }, null, null))
        // Nothing has been saved in this test's context, so the local read gives null.
        assertNull(TCFStringManager.getLocalVendorConsent(context))
        // Text that is not valid Base64 decodes to null.
        assertNull(TCFStringManager.decodeVendorConsent("not base64!"))
        // A core string holds no publisher segment.
        assertNull(TCFStringManager.decodePublisherTC(TCFStringManager.createTCFV2String(consent(setOf(1), setOf(1)), null, null)))
    }
}
