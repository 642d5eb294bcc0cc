package io.galvafen.telnetia.bean;

/**
 * The member's money as decimal strings: the balance, the amount not yet withdrawable and the
 * amount frozen by pending withdrawals.
 */
public class WithdrawCashBean {

    private String advance;
    private String money_not_withdraw;
    private String advance_freeze;

    public String getAdvance() {
        return advance;
    }

    public String getMoney_not_withdraw() {
        return money_not_withdraw;
    }

    public String getAdvance_freeze() {
        return advance_freeze;
    }
}
