package com.cynolor.kquestions.entity;

/**
 * One quiz question with four options; answer is the 0-based index of the right option.
 */
public class Exercises {

    private String body;
    private String option_a;
    private String option_b;
    private String option_c;
    private String option_d;
    /**
     * Index into the options in order: 0 is option_a, 2 is option_c, 3 is option_d.
     */
    private int answer;

    public String getBody() {
        return body;
    }

    public String getOption_a() {
        return option_a;
    }

    public String getOption_b() {
        return option_b;
    }

    public String getOption_c() {
        return option_c;
    }

    public String getOption_d() {
        return option_d;
    }

    public int getAnswer() {
        return answer;
    }
}
