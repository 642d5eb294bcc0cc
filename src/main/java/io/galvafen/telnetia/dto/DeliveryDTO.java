/*
 * Extends BaseDTO with a result field carrying DeliveryData, exposed through a getter and a setter
 * and printed by toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.DeliveryData;

/**
 * 物流
 */
public class DeliveryDTO extends BaseDTO {
    private DeliveryData result;

    public DeliveryData getResult() {
        return result;
    }

    public void setResult(DeliveryData result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DeliveryDTO{" +
                "result=" + result +
                '}';
    }
}
