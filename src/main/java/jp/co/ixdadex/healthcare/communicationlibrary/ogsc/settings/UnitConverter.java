/*
 * Converts a whole-number measurement between unit codes, supporting only the two pairs whose
 * factors are noted below. It returns the value unchanged when both codes are equal, and null for
 * any other pair.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings;

/**
 * パラメータ設定，データ取得で扱う単位を変換のためのクラスです。
 */
public class UnitConverter {

    /** ログ用タグ */
    private static final String logTag = "c";

    /**
     * 単位変換を行います。
     *
     * @param inValue 変換前の値
     * @param srcUnit 変換前の単位
     * @param dstUnit 変換後の単位
     * @return 単位を変換したデータを返します。
     *         サポート外の単位変換の場合，nullを返します。<br/>
     *         変換前と変換後の単位が同じ場合は渡された変換前の値をそのまま返します。
     */
    public static Long convert(long inValue, int srcUnit, int dstUnit) {
        Long retValue = (long) 0;

        // Equal codes return the input even if the code is not otherwise supported.
        if (srcUnit == dstUnit) {
            retValue = inValue;
        } else {
            switch (srcUnit) {
                case 4144:
                    // 2.54倍で変換 (インチからセンチメートル)
                    if (dstUnit == 4098) {
                        // The product is truncated toward zero, so 10 gives 25.4, which becomes
                        // 25.
                        retValue = (long) (((double) inValue) * 2.54);
                    } else {
                        // The result is boxed so that null can signal an unsupported pair; callers
                        // must check for it before unboxing.
                        retValue = null;
                    }
                    break;
                case 8208:
                    // 0.4536倍で変換 (ポンドからキログラム)
                    if (dstUnit == 8195) {
                        // For example, 100 gives 45.36, which truncates to 45.
                        retValue = (long) (((double) inValue) * 0.4536);
                    } else {
                        retValue = null;
                    }
                    break;
                default:

                    // 単位変換に際しサポート外のパターン
                    retValue = null;
                    break;
            }
        }

        return retValue;
    }
}
