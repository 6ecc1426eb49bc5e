/*
 * Three independent helpers with no shared state. One splits an ampersand-separated key=value
 * query into a map. One turns a path into a list of file paths with a given extension, either the
 * path itself or the direct children of a directory. One reads a fixed-width decimal string inside
 * a NumberRange as an offset from the range start.
 */
package com.cyvinia.decryptor.process

import com.cyvinia.decryptor.model.NumberRange
import java.io.File
import java.math.BigInteger

object Parser {
    fun parseQuery(query: String): MutableMap<String, String> {
        val queries = mutableMapOf<String, String>()
        if (query.isEmpty()) return queries

        // Empty segments such as those from "a=1&&b=2" are skipped, and a repeated key keeps its
        // last value. Each segment must split into exactly two parts, so "a=" gives an empty
        // value, while "a" or "a=b=c" throws IllegalStateException.
        for (q in query.split("&").filter { it.isNotEmpty() }) {
            val pair = q.split("=")
            check(pair.size == 2) { "User-defined parameters cannot contain '='!" }
            queries[pair[0]] = pair[1]
        }
        return queries
    }

    /**
     * @param path: target file path or dir path
     * @param suffix: target file suffix, eg: txt, csv ...
     */
    fun getFileStringBySuffix(path: String, suffix: String): List<String> {
        require(path.isNotBlank()) { "File path can not be blank." }
        // A path already ending in ".suffix" is returned unchecked, even if no such file exists.
        if (path.endsWith(".$suffix"))
            return listOf(path)

        // maxDepth(1) covers the start path and its direct children only. The extension match is
        // case-sensitive, and a file path with another extension gives an empty list.
        return File(path)
            .walk()
            .maxDepth(1)
            .filter { it.isFile }
            .filter { it.extension == suffix }
            .map { it.path }
            .toList()
    }

    /**
     * Returns null on a width or range mismatch; non-digit input throws NumberFormatException. For
     * start 1000, end 1999 and width 4, "1234" gives 234, while "123" gives null.
     */
    fun parseRangedBigInteger(value: String, range: NumberRange): BigInteger? {
        if (value.length != range.width) return null
        val number = BigInteger(value)
        if (number > range.end || number < range.start) return null
        return number.minus(range.start)
    }
}
