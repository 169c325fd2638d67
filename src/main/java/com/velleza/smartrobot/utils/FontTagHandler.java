/*
 * Lets Html.fromHtml style text inside a custom afont tag with a color and a size. On each tag,
 * handleTag copies the tag's attributes into a shared map by reading the parser's private fields
 * through reflection. An opening afont records where its text starts in the output. The closing
 * afont reads color and size from the map and spans the text between the two positions. Start and
 * end are single fields, so afont tags must not nest: an inner opening replaces the outer start.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontTagHandler implements Html.TagHandler {
    /**
     * Offsets into the output Editable; text appended between the opening and closing afont lies
     * in [start, end).
     */
    private int start = 0;
    private int end = 0;
    final HashMap<String, String> attributes = new HashMap<>();
    private int color;
    private ColorClickableSpan span;
    private Context context;

    public FontTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable out, XMLReader reader) {
        // The map is cleared only when an afont opens; parseAttributes runs for every tag, opening
        // or closing, and adds to it.
        if (opening && tag.equalsIgnoreCase("afont")) {
            attributes.clear();
        }
        parseAttributes(reader);

        // Make sure that our custom <afont> tag is handled
        if (tag.equalsIgnoreCase("afont")) {
            if (opening) {
                markStart(tag, out, reader);
            } else {
                applySpans(tag, out, reader);
            }
        }
    }

    int dipToPx(float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1.5dip at density 3.0 gives
        // 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    int spToPx(float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public void markStart(String tag, Editable out, XMLReader reader) {
        start = out.length();
    }

    public void applySpans(String tag, Editable out, XMLReader reader) {
        end = out.length();

        String color_str = attributes.get("color");
        String font_size_str = attributes.get("size");
        // When the color cannot be parsed, color_str is nulled so no color span is added; the
        // color field keeps its previous value.
        if (!TextUtils.isEmpty(color_str)) {
            try {
                color = Color.parseColor(color_str);
            } catch (IllegalArgumentException e) {
                color_str = null;
            }
        }
        int px = 0;
        // The number must start with 1 to 9, so "0.5sp" or a unitless "14" is rejected and px
        // stays 0. "12dp" at density 2.0 strips two characters and gives 24; "14px" is used as is;
        // "dip" strips three characters.
        if (font_size_str != null && font_size_str.matches("[1-9][0-9]*\\.?[0-9]*(px|PX|sp|SP|dp|DP|dip|DIP)")) {
            if (font_size_str.matches("[1-9][0-9]*\\.?[0-9]*(dip|DIP)")) {
                px = dipToPx(Float.valueOf(font_size_str.substring(0, font_size_str.length() - 3)));
            } else if (font_size_str.matches("[1-9][0-9]*\\.?[0-9]*(px|PX)")) {
                px = Float.valueOf(font_size_str.substring(0, font_size_str.length() - 2)).intValue();
            } else if (font_size_str.matches("[1-9][0-9]*\\.?[0-9]*(sp|SP)")) {
                px = spToPx(Float.valueOf(font_size_str.substring(0, font_size_str.length() - 2)));
            } else if (font_size_str.matches("[1-9][0-9]*\\.?[0-9]*(dp|DP)")) {
                px = dipToPx(Float.valueOf(font_size_str.substring(0, font_size_str.length() - 2)));
            }
        }
        // The clickable span takes priority when set and gets the parsed color; otherwise a plain
        // color span is applied only if a valid color was given.
        if (span != null) {
            span.color = color;
            out.setSpan((span), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!TextUtils.isEmpty(color_str)) {
            out.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Non-positive sizes mean the size attribute was missing or rejected, so no size span is
        // added.
        if (px > 0) {
            out.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void parseAttributes(XMLReader xmlReader) {
        try {
            // Reads the parser's private fields theNewElement, theAtts, data and length; any
            // missing field or other exception is swallowed and leaves the map as it was.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (int) lengthField.get(atts);

            // Each attribute occupies five consecutive slots of data; slot 1 is read as the name
            // and slot 4 as the value.
            for (int i = 0; i < len; i++)
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);

        } catch (Exception e) {
        }
    }

    public static class ColorClickableSpan extends ClickableSpan implements View.OnClickListener {
        private int color;

        @Override
        public void updateDrawState(TextPaint tp) {
            // A color of 0 means none was set and falls back to the paint's link color; the
            // underline is always turned off.
            tp.setColor(color == 0 ? tp.linkColor : color);
            tp.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
