/*
 * A text field whose input filter strips every character except letters, digits, space, underscore
 * and hyphen from each edit, whether it is typed or pasted.
 */
package android.goscam.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops special characters as they are typed: it keeps letters, digits,
 * spaces, '_' and '-'.
 */
public class NonSpecCharEditText extends EditText {
    public NonSpecCharEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Letters and digits follow Character's Unicode rules, so letters outside the
                    // Latin alphabet also pass.
                    if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-') {
                        kept.append(c);
                    }
                }
                // Returning null keeps the edit exactly as it was when nothing was dropped.
                // Otherwise the kept characters replace it, so pasting "a#b c" inserts "ab c".
                return kept.length() == end - start ? null : kept;
            }
        }});
    }
}
