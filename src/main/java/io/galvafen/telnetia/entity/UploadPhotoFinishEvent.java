/*
 * Declares an empty class, so an instance carries no data beyond its type.
 */
package io.galvafen.telnetia.entity;

public class UploadPhotoFinishEvent {
}
