/*
 * Extends BaseDTO with a DepositResult as its result. It implements Serializable, so a non-null
 * result must also be serializable for Java serialization to succeed.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.DepositResult;

import java.io.Serializable;

public class DepositDTO extends BaseDTO implements Serializable{
    private DepositResult result;

    public DepositResult getResult() {
        return result;
    }

    public void setResult(DepositResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DepositDTO{" +
                "result=" + result +
                '}';
    }
}
