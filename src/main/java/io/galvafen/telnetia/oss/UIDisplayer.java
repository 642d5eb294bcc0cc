package io.galvafen.telnetia.oss;

/**
 * OSS上传结果的界面显示器，由 UserPhotoService.initOSS 接收；上传进度目前通过事件通知界面，不经过它
 */
public class UIDisplayer {
}
