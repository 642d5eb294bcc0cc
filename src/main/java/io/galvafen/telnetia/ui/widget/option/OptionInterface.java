/*
 * Common accessors of option widgets: key, title, and reading and writing string content.
 */
package io.galvafen.telnetia.ui.widget.option;

public interface OptionInterface {

    String getContent();

    String getKey();

    String getTitle();

    void setContent(String content);
}
