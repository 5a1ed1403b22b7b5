/*
 * Holds one teaching plan row: class, term and subject names, a completion time and flag, a plan
 * time text, two id strings, and a boolean state that starts false. Every field is private behind
 * plain getters and setters, and toString is the only other behaviour.
 */
package com.syvonex.wisdomforparents.model.bean;

public class TeachCornerBean {

    private String className;
    private String completeTime;
    private String planTimeText;
    /**
     * An int rather than a boolean, so any value can be stored; nothing here limits it to 0 or 1.
     */
    private int isComplete;
    private String termName;
    private String subjectName;
    private String educateMfIdFx;
    private String educateMfIdLx;
    /**
     * Set to false on construction, and left out of toString, unlike most other fields.
     */
    private boolean state = false;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getEducateMfIdFx() {
        return educateMfIdFx;
    }

    public void setEducateMfIdFx(String educateMfIdFx) {
        this.educateMfIdFx = educateMfIdFx;
    }

    public String getEducateMfIdLx() {
        return educateMfIdLx;
    }

    public void setEducateMfIdLx(String educateMfIdLx) {
        this.educateMfIdLx = educateMfIdLx;
    }

    @Override
    public String toString() {
        // Omits planTimeText and state, so two beans that differ only in those print the same
        // text; null strings print as 'null' in quotes.
        return "TeachCornerBean{" +
                "className='" + className + '\'' +
                ", completeTime='" + completeTime + '\'' +
                ", isComplete=" + isComplete +
                ", termName='" + termName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", educateMfIdFx='" + educateMfIdFx + '\'' +
                ", educateMfIdLx='" + educateMfIdLx + '\'' +
                '}';
    }

    public String getPlanTimeText() {
        return planTimeText;
    }

    public void setPlanTimeText(String planTimeText) {
        this.planTimeText = planTimeText;
    }
}
