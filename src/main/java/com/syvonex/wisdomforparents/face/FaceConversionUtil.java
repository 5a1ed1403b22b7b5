/*
 * Reads each table line, turns its drawable name into a resource id, and keeps both a code-to-id
 * map and a list of pages for the face panel. getExpressionString finds bracketed codes in a text
 * with a pattern and covers each known one with an ImageSpan of its drawable; addFace does the
 * same for a single code the panel appends. The singleton loads the table through the application
 * context, so BaseApplication must already be created at the first call.
 */
package com.syvonex.wisdomforparents.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.syvonex.wisdomforparents.BaseApplication;
import com.syvonex.wisdomforparents.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table (res/raw/emoji.txt: "drawable name,code" a line) and the conversion of the codes
 * in a text, such as "[表情1]", into pictures. The table is loaded once, on first use.
 */
public class FaceConversionUtil {

    /** Emojis a page: three rows of seven, the last cell the delete key. */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches a bracketed run with no bracket inside, so in "[[a]" only "[a]" is tried; unknown
     * bracketed words stay as text.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static FaceConversionUtil mInstance;

    /** The face panel's pages, each PAGE_SIZE emojis and the delete key. */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
    /**
     * Code to drawable id; if a code appears twice, the later line's drawable wins, though both
     * entries appear in the panel.
     */
    private final Map<String, Integer> mCodes = new HashMap<String, Integer>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mInstance == null) {
            mInstance = new FaceConversionUtil();
            mInstance.getFileText(BaseApplication.getContext());
        }
        return mInstance;
    }

    /** Loads the table and builds the pages; later calls change nothing. */
    public synchronized void getFileText(Context context) {
        // The guard checks the code map, so after a read that kept nothing, the next call tries
        // again.
        if (!mCodes.isEmpty()) {
            return;
        }
        List<ChatEmoji> all = new ArrayList<ChatEmoji>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.emoji), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The limit of 2 lets the code itself contain commas; a line with no comma is
                // skipped.
                String[] parts = line.trim().split(",", 2);
                if (parts.length < 2) {
                    continue;
                }
                int id = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
                // getIdentifier gives 0 for an unknown drawable name, and that line is dropped.
                if (id != 0) {
                    mCodes.put(parts[1], id);
                    all.add(new ChatEmoji(id, parts[1], parts[0]));
                }
            }
        } catch (IOException e) {
            // A read error keeps the lines read before it.
            e.printStackTrace();
        }
        // Cleared first so that rebuilding never doubles the pages.
        emojiLists.clear();
        // E.g. 45 emojis give pages of 20, 20 and 5, each then ending with the delete key, for 21,
        // 21 and 6 cells.
        for (int start = 0; start < all.size(); start += PAGE_SIZE) {
            List<ChatEmoji> page = new ArrayList<ChatEmoji>(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)));
            page.add(new ChatEmoji(R.drawable.face_del_icon, "", "face_del_icon"));
            emojiLists.add(page);
        }
    }

    /** The code shown as its picture, to append to an input. */
    public SpannableString addFace(Context context, int imgId, String spannableString) {
        SpannableString spannable = new SpannableString(spannableString);
        // The span covers the whole string at a fixed 22 dp, so the code shows as one picture.
        spannable.setSpan(span(context, imgId, 22), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The text with every known code shown as its picture, sizeDp high; null gives "". */
    public SpannableString getExpressionString(Context context, String str, int sizeDp) {
        SpannableString spannable = new SpannableString(str == null ? "" : str);
        // Matching over the spannable itself makes the start and end offsets fit setSpan directly.
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            Integer id = mCodes.get(m.group());
            if (id != null) {
                spannable.setSpan(span(context, id, sizeDp), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static ImageSpan span(Context context, int id, int sizeDp) {
        Drawable d = context.getResources().getDrawable(id).mutate();
        // E.g. 20 dp at density 2.0 gives a 40 px square.
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        d.setBounds(0, 0, size, size);
        // ALIGN_BOTTOM lines the picture up with the bottom of the text line.
        return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
    }
}
