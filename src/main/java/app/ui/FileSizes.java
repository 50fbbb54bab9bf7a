/*
 * Turns a byte count into a short text with at most two decimals, using the largest unit whose
 * value is above one.
 */
package app.ui;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class FileSizes
{
    // ファイルサイズのテキストを作成
    public static String formatSize(long sz)
    {
        // ファイルサイズを求める
        if (sz > 0)
        {
            final NumberFormat df = new DecimalFormat("#.##");
            final double mb = (double)sz / (1024*1024);
            final double gb = (double)sz / (1024*1024*1024);
            // The 1024L keeps the product in long, because plain int multiplication of 2^40 would
            // overflow to zero.
            final double tb = (double)sz / (1024L*1024*1024*1024);
            if (tb > 1) return df.format(tb) + " TB";
            else if (gb > 1) return df.format(gb) + " GB";
            else if (mb > 1) return df.format(mb) + " MB";

            final double kb = (double)sz / 1024;
            // The check uses strict greater-than, so exactly 1024 bytes gives "1024 Bytes", and
            // zero or negative sizes return "0".
            if (kb > 1) return df.format(kb) + " KB";
            else return df.format(sz) + " Bytes";
        }
        else { return "0"; }
    }
}
