/*
 * Loads the bundled goods and template 366 through Editing.goods and Editing.template. It then
 * checks PhotoBookTpl's size pick, Element parsing of the first inner page, and an age text from
 * TelnetiaUtils.
 */
package io.galvafen.telnetia.template;

import static io.galvafen.telnetia.ui.activity.common.Editing.goods;
import static io.galvafen.telnetia.ui.activity.common.Editing.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.element.Background;
import io.galvafen.telnetia.entity.element.Element;
import io.galvafen.telnetia.entity.element.Page;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.util.TelnetiaUtils;

/**
 * The rules the editors rest on, on the bundled photo book (goods 366): the size picked from the
 * number of photos, and a page's elements parsed from the template and written back into the
 * content that is saved with the work.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {

    @Test
    public void photoCountPicksTheBookSize() {
        Goods goods = goods("366");
        Template template = template("366");
        // Expected bands from these cases: 10 to 20 photos pick the SKU whose properties are "20",
        // and 21 to 30 pick "30". 9 or 31 photos fall outside every band and give null.
        assertEquals("20", PhotoBookTpl.calculateSkusByPhotos(template.getTemplateInfo().getAttrvalue(), 10, goods.getSkus()).getProperties());
        assertEquals("20", PhotoBookTpl.calculateSkusByPhotos(template.getTemplateInfo().getAttrvalue(), 20, goods.getSkus()).getProperties());
        assertEquals("30", PhotoBookTpl.calculateSkusByPhotos(template.getTemplateInfo().getAttrvalue(), 21, goods.getSkus()).getProperties());
        assertNull(PhotoBookTpl.calculateSkusByPhotos(template.getTemplateInfo().getAttrvalue(), 9, goods.getSkus()));
        assertNull(PhotoBookTpl.calculateSkusByPhotos(template.getTemplateInfo().getAttrvalue(), 31, goods.getSkus()));
    }

    @Test
    public void pageElementsAreParsedAndTheirChangesWrittenBack() throws Exception {
        // The first inner page's content is a JSON array of element objects, each parsed below
        // into a typed Element.
        JSONArray page = new JSONArray(template("366").getContent().getInpage().get(0).getInpageContent());
        Element first = Element.parseElement(page.getJSONObject(0));
        assertTrue(first instanceof Page);
        Photo photo = null;
        int backgrounds = 0;
        for (int i = 0; i < page.length(); i++) {
            Element element = Element.parseElement(page.getJSONObject(i));
            if (element instanceof Photo && photo == null) {
                photo = (Photo) element;
            } else if (element instanceof Background) {
                backgrounds++;
            }
        }
        assertEquals(1, backgrounds);
        // Setters on the parsed Photo write into the JSON object it came from, so page.toString
        // shows the change without a separate save.
        photo.setUrl("imageid://picked");
        photo.setRotation(90f);
        String written = page.toString();
        // Android's org.json escapes / as \/ and writes the float 90 without a fraction, hence
        // these exact substrings.
        assertTrue(written, written.contains("\"url\":\"imageid:\\/\\/picked\""));
        assertTrue(written, written.contains("\"rotation\":90"));
        // An object that names no known element type parses to null.
        assertNull(Element.parseElement(new JSONObject("{\"x\":1}")));
    }

    @Test
    public void ageTextOfThirteenYearsOrMore() {
        Calendar birth = Calendar.getInstance();
        birth.set(2010, Calendar.MARCH, 1);
        Calendar now = Calendar.getInstance();
        now.setTime(birth.getTime());
        // Exactly fourteen years after the birth date, so the expected text is the plain count of
        // 14 years.
        now.add(Calendar.YEAR, 14);
        assertEquals("14岁", TelnetiaUtils.getPrettyAgeChinese(birth.getTime(), now.getTime()));
    }
}
