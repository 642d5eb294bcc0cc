package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * Picture block of an order item. Nothing reads its content; the work thumbnail is shown instead.
 */
public class GoodsPic implements Serializable {
}
