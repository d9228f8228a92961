package com.dratavia.KidReading.bookbook.activity

/**
 *<pre>
 *  boolean类型封装类
 *</pre>
 */
data class BooleanFlags(
    var first: Boolean = false,
    var second: Boolean = false
)
