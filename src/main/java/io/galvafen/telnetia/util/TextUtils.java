/*
 * An input filter that rejects inserted text containing emoji-range code points, plus a URL scheme
 * check for web content.
 */
package io.galvafen.telnetia.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 文本工具
 */
public class TextUtils {

    /**
     * 拒绝含Emoji表情的输入：含有时返回""，否则返回null（接受原文）
     */
    public static final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Steps by code point, not char, so a surrogate pair such as an emoji above U+FFFF is
            // tested as one value.
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                if (isEmoji(codePoint)) {
                    // The whole inserted chunk is discarded, not just the emoji, so a pasted
                    // sentence with one emoji is dropped entirely.
                    return "";
                }
                i += Character.charCount(codePoint);
            }
            return null;
        }
    };

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 表情、符号、象形文字
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号，如⌚
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、星形等
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F; // 组合用字符
    }

    /**
     * 网页只加载网络资源(http/https)和内嵌数据(data:)，不加载本机文件等其他资源
     */
    public static boolean canLoadUrl(String url) {
        // The prefix match is case-sensitive, and a null url throws.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data:");
    }
}
