package com.dalberix.ciloyalty;

/**
 * Formatter of the UID field: keeps the spaces and the last four hex digits and shows every other
 * hex digit as '*', so "04 A1 B2 C3 " is shown as "** ** B2 C3 ". A blank value stays blank.
 */
public class ValueMasker implements DisplayListener {

	@Override
	public Object transform(Object input) {
		String value = (String) input;
		char[] masked = value.toCharArray();
		int digitsKept = 0;
		for (int i = masked.length - 1; i >= 0; i--) {
			if (masked[i] != ' ') {
				if (digitsKept < 4) {
					digitsKept++;
				} else {
					masked[i] = '*';
				}
			}
		}
		return new String(masked);
	}
}
