package com.wellevex.push.data.database.dao;

/**
 * Declares no members, so it adds no query methods of its own.
 */
public interface LocalNotificationDao {
}
