// Stand-in for the exif2 library (it.sephiroth.android.library.exif2, not served by Maven Central):
// one EXIF tag and its value, as the framework's ExifInterface names and writes it.
package it.sephiroth.android.library.exif2;

public class ExifTag {

    final String attribute;
    final String value;

    ExifTag(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }
}
