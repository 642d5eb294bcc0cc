/*
 * Contract through which template screens supply the user photos chosen for a work.
 */
package io.galvafen.telnetia.ui.activity;

import io.galvafen.telnetia.entity.UserPhoto;

import java.util.List;

/**
 * 模板编辑界面：提供作品使用的用户照片
 */
public interface TemplateInterface {

    List<UserPhoto> getUserSelectedPhoto();
}
