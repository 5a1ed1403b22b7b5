/*
 * Holds a list of FamilyInfoBean entries and a mainGuardian string behind plain getters and
 * setters.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

public class RelativeShareData {

    private List<FamilyInfoBean> familyInvitList;
    private String mainGuardian;

    public List<FamilyInfoBean> getFamilyInvitList() {
        return familyInvitList;
    }

    public void setFamilyInvitList(List<FamilyInfoBean> familyInvitList) {
        this.familyInvitList = familyInvitList;
    }

    public String getMainGuardian() {
        return mainGuardian;
    }

    public void setMainGuardian(String mainGuardian) {
        this.mainGuardian = mainGuardian;
    }

    /**
     * Builds the text by string concatenation, so a null list prints as familyInvitList=null and a
     * null guardian prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "RelativeShareData{" +
                "familyInvitList=" + familyInvitList +
                ", mainGuardian='" + mainGuardian + '\'' +
                '}';
    }
}
