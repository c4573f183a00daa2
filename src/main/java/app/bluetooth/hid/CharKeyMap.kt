package app.bluetooth.hid

/** US keyboard layout: the modifier (0x02 = left shift) and usage that type one character. */
object CharKeyMap {
    class Key(val modifier: Byte, val keyCode: Byte)

    private const val SHIFT: Byte = 0x02
    private const val SHIFTED_DIGITS = "!@#$%^&*()"
    private const val PUNCTUATION = "-=[]\\;'`,./"
    private const val SHIFTED_PUNCTUATION = "_+{}|:\"~<>?"
    // Usage of each PUNCTUATION key; 0x32 (non-US #) is not on a US keyboard.
    private val punctuationCodes = byteArrayOf(0x2D, 0x2E, 0x2F, 0x30, 0x31, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38)

    fun lookup(c: Char): Key? = when (c) {
        in 'a'..'z' -> Key(0, (0x04 + (c - 'a')).toByte())
        in 'A'..'Z' -> Key(SHIFT, (0x04 + (c - 'A')).toByte())
        in '1'..'9' -> Key(0, (0x1E + (c - '1')).toByte())
        '0' -> Key(0, 0x27)
        '\n' -> Key(0, 0x28)
        '\t' -> Key(0, 0x2B)
        ' ' -> Key(0, 0x2C)
        else -> SHIFTED_DIGITS.indexOf(c).takeIf { it >= 0 }?.let { Key(SHIFT, (0x1E + it).toByte()) }
            ?: PUNCTUATION.indexOf(c).takeIf { it >= 0 }?.let { Key(0, punctuationCodes[it]) }
            ?: SHIFTED_PUNCTUATION.indexOf(c).takeIf { it >= 0 }?.let { Key(SHIFT, punctuationCodes[it]) }
    }
}
