package app.player;

import java.util.ArrayList;

import text.DirectionAlgorithm;

/**
 * Decides whether text reads right-to-left from its first strong directional character.
 */
public final class DirectionalityChecker {
    /** The direction algorithm this checker was built with. */
    public final Object source;

    /**
     * source is stored as given.
     */
    public DirectionalityChecker(ArrayList source, boolean rtl) {
        this.source = source;
        this.rtl = rtl;
    }

    /** Returns true if the default text direction is RTL. */
    public boolean isRtl() {
        return rtl;
    }

    public final boolean rtl;

    /**
     * Checks the first strong directional character of the text. If no
     * algorithm is set, {@link #isRtl()} is returned; the same happens when no
     * strong character is found.
     *
     * @param charSequence the string to be examined.
     * @param end the length of charSequence to examine.
     */
    public boolean isRtlText(CharSequence charSequence, int end) {
        // end must lie in 0..length. Null text is rejected with IllegalArgumentException rather
        // than a NullPointerException.
        if (charSequence == null || end < 0 || charSequence.length() - end < 0) {
            throw new IllegalArgumentException();
        }

        // source must be a DirectionAlgorithm or null here; any other object fails this cast.
        DirectionAlgorithm algorithm = (DirectionAlgorithm) this.source;

        if (algorithm == null) {
            return isRtl();
        }

        /* 0 = RTL, 1 = LTR, 2 = not decided yet */
        int checkResult = 2;
        // The loop stops at the first strong character. Digits, spaces and punctuation leave the
        // state at 2, so "12 abc" is decided LTR at 'a'.
        for (int i = 0; i < end && checkResult == 2; i++) {
            // Each char is classified on its own, so the two surrogate halves of a supplementary
            // character are never combined.
            byte directionality = Character.getDirectionality(charSequence.charAt(i));
            switch (directionality) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    checkResult = 1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    checkResult = 0;
                    break;
                default:
                    checkResult = 2;
                    break;
            }
        }
        // State 0 gives true and 1 gives false. With no strong character in range, including end
        // 0, the default from isRtl applies.
        return checkResult != 0 ? checkResult != 1 ? isRtl() : false : true;
    }

    public DirectionalityChecker(DirectionAlgorithm source, boolean rtl) {
        this.source = source;
        this.rtl = rtl;
    }
}
