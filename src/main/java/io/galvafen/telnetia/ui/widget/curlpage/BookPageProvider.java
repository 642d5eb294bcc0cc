/*
 * Supplies a curl-page view with textures by packing two template pages onto each curl sheet, one
 * on each side. The sheet count is the template helper's page count halved and rounded up. For
 * each sheet index, updatePage maps the index to a front and a back template position and loads
 * those bitmaps through the template helper. A side whose position runs past the template's page
 * count gets a null texture instead.
 */
package io.galvafen.telnetia.ui.widget.curlpage;

import android.graphics.Bitmap;

import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class BookPageProvider implements CurlView.PageProvider {
    private Logger logger = LoggerFactory.getLogger(BookPageProvider.class);

    private TemplateHelper mTemplateHelper;

    public BookPageProvider(TemplateHelper templateHelper) {
        mTemplateHelper = templateHelper;
    }

    @Override
    public int getPageCount() {
        // Rounds up so an odd leftover page still gets a sheet: 5 template pages give 2 + 1 = 3
        // sheets, while 4 give 2.
        int page = mTemplateHelper.getPageCount();
        if (page % 2 == 0) {
            return page / 2;
        } else {
            return (page / 2) + 1;
        }
    }

    @Override
    public void updatePage(CurlPage page, int width, int height, int index) {
        logger.d("PageBitmap updatePage index: " + index + " count:" + getPageCount()
                + " size:" + mTemplateHelper.getPageCount());

        //front
        if (getPageNumber(index, true) < mTemplateHelper.getPageCount()) {
            loadFront(page, getPageNumber(index, true));
        } else {
            page.setTexture(null, 2);
        }
        //back
        if (getPageNumber(index, false) < mTemplateHelper.getPageCount()) {
            loadBack(page, getPageNumber(index, false));
        } else {
            page.setTexture(null, 2);
        }
    }

    private void loadFront(CurlPage page, int index) {
        logger.d("PageBitmap updatePage: " + index);
        Bitmap bitmap = mTemplateHelper.getPageBitmapByPosition
                (index, ShowType.ALL);
        page.setTexture(bitmap, 1);
    }

    private void loadBack(CurlPage page, int index) {
        logger.d("PageBitmap updatePage: " + index);
        Bitmap bitmap = mTemplateHelper.getPageBitmapByPosition
                (index, ShowType.ALL);
        page.setTexture(bitmap, 2);
    }

    /**
     * Front yields index*2+1 and back yields index*2+2, so sheet 1 maps to template positions 3
     * and 4.
     */
    private int getPageNumber(int index, boolean front) {
        int i = 0;

        if (front) {
            i = index * 2;
        } else {
            i = (index) * 2 + 1;
        }
        return i + 1;
    }

    //page number
    public static int getIndex(int pageNumber) {
        // Integer division maps template positions pairwise onto sheets; for example, 5 gives 2.
        return (pageNumber) / 2;
    }
}
