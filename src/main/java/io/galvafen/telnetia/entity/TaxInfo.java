package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * Tax block of an order detail. Nothing reads its content.
 */
public class TaxInfo implements Serializable {
}
