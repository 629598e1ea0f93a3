/*
 * Extracts zip archives into a directory. unzip runs the extraction on a worker thread and reports
 * through Callback, while the unZipFolder overloads do the work synchronously. The path overload
 * opens a file stream and delegates to the stream overload. Entries are read in archive order:
 * directory entries become folders, and file entries are written in 1 KB chunks after a
 * canonical-path check rejects any that resolve outside the output directory. Any exception
 * propagates to unzip, which reports code -1 with the exception message.
 */
package com.wellevex.common.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ZipUtils {
    interface Callback {
        fun onSuccess(unzipDirPath: String)
        fun onFailed(code: Int, msg: String?)
    }

    companion object {
        @JvmStatic
        fun unzip(zipFilePath: String, outFileDirPath: String, callback: Callback) {
            ThreadHelper.postWorkThread {
                try {
                    unZipFolder(zipFilePath, outFileDirPath)
                    // The reported path is the zip path minus its last extension, e.g.
                    // "/a/b/pack.zip" gives "/a/b/pack". A path with no dot makes substring throw,
                    // which is reported as onFailed.
                    val unzipDirPath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."))
                    callback.onSuccess(unzipDirPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.onFailed(-1, e.message)
                }
            }
        }

        /**
         * 解压压缩文件包
         */
        @JvmStatic
        @Throws(Exception::class)
        fun unZipFolder(zipFileString: String?, outPathString: String) {
            LogUtils.e("zipFilePath = $zipFileString, outPath = > $outPathString")
            // use closes the file stream even when extraction throws.
            FileInputStream(zipFileString).use { inZip ->
                unZipFolder(inZip, outPathString)
            }
        }

        @JvmStatic
        @Throws(Exception::class)
        fun unZipFolder(inputStream: InputStream, outPathString: String) {
            LogUtils.e("outPath = > $outPathString")
            val inZip = inputStream
            val outFile = File(outPathString)
            if (!(outFile.exists())) {
                outFile.mkdirs()
            }
            // Closing the ZipInputStream also closes the underlying stream passed in.
            ZipInputStream(inZip).use { zipInputStream ->
                var zipEntry: ZipEntry
                var szName: String
                while (true) {
                    zipEntry = zipInputStream.nextEntry ?: break
                    szName = zipEntry.getName()
                    LogUtils.e("szName = $szName")
                    if (zipEntry.isDirectory) {
                        //获取部件的文件夹名
                        szName = szName.substring(0, szName.length - 1)
                        val folder = File(outPathString, szName)
                        folder.mkdirs()
                    } else {
                        val file = File(outPathString, szName)
                        // The output path gets exactly one trailing separator, so "/data/outside"
                        // cannot pass as inside "/data/out". An entry "../x" under "/data/out"
                        // resolves to "/data/x", fails the check and aborts the whole extraction.
                        if (file.canonicalPath.startsWith(outFile.canonicalPath.removeSuffix(File.separator) + File.separator).not()) {
                            LogUtils.e("unzip path = ${file.canonicalPath}")
                            throw SecurityException("The zip name is illegal.[$szName]")
                        }
                        if (file.parentFile?.exists() != true) {
                            LogUtils.d("${file.parentFile} is not exists, mkdirs.")
                            file.parentFile?.mkdirs()
                        }
                        // Creating the file first makes zero-length entries still appear on disk.
                        file.createNewFile()
                        //获取文件的输出流
                        FileOutputStream(file).use { out ->
                            val buffer = ByteArray(1024)
                            //读取（字节）字节到缓冲区
                            var len: Int
                            // read returns -1 only at the end of the current entry, so each loop
                            // copies exactly one entry's bytes.
                            while (zipInputStream.read(buffer).also { len = it } != -1) {
                                //从缓冲区（0）位置写入（字节）字节
                                out.write(buffer, 0, len)
                                out.flush()
                            }
                        }
                    }
                }
            }
        }
    }
}
