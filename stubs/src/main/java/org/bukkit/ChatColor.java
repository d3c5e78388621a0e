// Stand-in for Bukkit's ChatColor, written for the Hats plugin: the colours and formats it names.
package org.bukkit;

public enum ChatColor
{
    DARK_AQUA('3'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'),
    STRIKETHROUGH('m'), BOLD('l'), RESET('r');

    public static final char COLOR_CHAR = '\u00a7';
    private final char code;

    ChatColor(char code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "" + COLOR_CHAR + code;
    }

    /**
     * Each altColorChar followed by a colour or format code becomes COLOR_CHAR and that code.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
    {
        char[] chars = textToTranslate.toCharArray();
        for(int i = 0; i < chars.length - 1; i++)
        {
            if(chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(chars[i + 1])) != -1)
            {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
