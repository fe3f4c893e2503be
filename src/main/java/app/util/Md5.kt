/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, or null when hashing throws.
 */
package app.util

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5 {
    @JvmStatic
    fun md5(s: String): String? {
        var result: String? = null
        try {
            val bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charset.forName("UTF-8")))
            val builder = StringBuilder(bytes.size * 2)
            bytes.forEach {
                val i = it.toInt() and 0xff
                // Pads single-digit bytes so each byte gives two characters, e.g. 10 becomes "0a".
                if (i < 0x10) builder.append("0")
                builder.append(Integer.toHexString(i))
            }
            result = builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
