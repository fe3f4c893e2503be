// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, hackware1993) PositionData: where a title and its text sit.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Unlike the library class, this has no height, content-size or vertical-centre helpers.
 */
public class PositionData {
    public int mLeft, mTop, mRight, mBottom;
    public int mContentLeft, mContentTop, mContentRight, mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
