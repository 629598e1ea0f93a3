/*
 * Joins an array, a list or a map's keys and values into one string, appending the character
 * 0xFFB0 after every item and then dropping the last one, so the character only separates items.
 */
package stringutil

/**
 * 字符串拼接工具类
 */
internal object StringJoinUtils {
	fun join(array: Array<String>?): String {
		if (array == null || array.isEmpty()) {
			return ""
		}
		val sb: StringBuilder = StringBuilder()
		for (str in array) {
			sb.append(str)
			sb.append(Char(0xffb0))
		}
		// Only reached with at least one item, so a trailing separator exists; for example, ["a",
		// "b"] becomes "a", separator, "b".
		sb.deleteCharAt(sb.length - 1)
		return sb.toString()
	}
	
	fun join(list: ArrayList<String>): String {
		if (list.isEmpty()) {
			return ""
		}
		val sb: StringBuilder = StringBuilder()
		for (str in list) {
			sb.append(str)
			sb.append(Char(0xffb0))
		}
		sb.deleteCharAt(sb.length - 1)
		return sb.toString()
	}
	
	fun join(map: Map<String, Any?>?): String {
		if (map == null || map.isEmpty()) {
			return ""
		}
		val sb: StringBuilder = StringBuilder()
		for ((k, v) in map) {
			sb.append(k)
			sb.append(Char(0xffb0))
			// A null value is appended as the text "null".
			sb.append(v)
			sb.append(Char(0xffb0))
		}
		sb.deleteCharAt(sb.length - 1)
		return sb.toString()
	}
}
