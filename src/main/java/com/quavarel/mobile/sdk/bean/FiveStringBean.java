/*
 * A plain holder of five independent String fields, all null until set, with no checks or links
 * between them.
 */
package com.quavarel.mobile.sdk.bean;

/**
 * Defines no equals or hashCode, so two instances holding the same five strings are still unequal
 * under equals.
 */
public class FiveStringBean {
    private String first;

    private String second;

    private String third;

    private String fourth;

    private String fifth;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }
}
