package com.ixtato.paike.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji from typed or pasted text.
 */
public class MojiEditText extends EditText {

	public MojiEditText(Context context) {
		super(context);
		init();
	}

	public MojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Adds the emoji filter to the filters from the layout (such as maxLength).
	 */
	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			boolean found = false;
			for (int i = start; i < end; i++) {
				if (isEmoji(source.charAt(i))) {
					found = true;
					break;
				}
			}
			if (!found) {
				// null keeps the input as it is.
				return null;
			}
			SpannableStringBuilder kept = new SpannableStringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (!isEmoji(c)) {
					kept.append(c);
				}
			}
			return kept;
		}

		/**
		 * Surrogate halves (emoji beyond the basic plane), the symbol and dingbat blocks, and the
		 * joiners and selectors emoji are built with.
		 */
		private static boolean isEmoji(char c) {
			return Character.isSurrogate(c)
					|| (c >= 0x2600 && c <= 0x27BF)
					|| (c >= 0x2B00 && c <= 0x2BFF)
					|| (c >= 0x2300 && c <= 0x23FF)
					|| c == 0x200D || c == 0x20E3
					|| (c >= 0xFE00 && c <= 0xFE0F);
		}
	}
}
