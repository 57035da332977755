// Stand-in for the host class net.minecraft.network.chat.Component: literal or translatable text with args, colour and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public final class Component {
    /** Translations the host loads from the lang files; a missing key reads as the key itself. */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    public final String key;
    public final String text;
    public final Object[] args;
    public final List<ChatFormatting> formats = new ArrayList<>();
    public Integer color;
    public final List<Component> siblings = new ArrayList<>();

    private Component(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, null, args);
    }

    public Component withStyle(ChatFormatting format) {
        formats.add(format);
        if (format.getColor() != null) {
            color = format.getColor();
        }
        return this;
    }

    public Component withColor(int color) {
        this.color = color;
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component copy() {
        Component copy = new Component(key, text, args.clone());
        copy.formats.addAll(formats);
        copy.color = color;
        siblings.forEach(s -> copy.siblings.add(s.copy()));
        return copy;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : format(TRANSLATIONS.getOrDefault(key, key)));
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement = "%";
            // Unlike the game, which accepts only %s and %% and shows the translated pattern
            // unformatted on any other letter or an index past the args, this stub fills %d like
            // %s and fills an index past the args with an empty string.
            if (!m.group(2).equals("%")) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return m.appendTail(out).toString();
    }

    @Override
    public String toString() {
        // Returns the plain text, where the game's toString shows the contents, style and
        // siblings.
        return getString();
    }
}
