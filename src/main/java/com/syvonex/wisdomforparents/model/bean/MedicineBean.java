package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

/**
 * 用药提醒列表Bean
 */

public class MedicineBean {

    /**
     * code is a String here, so compare it as text rather than as a number.
     */
    public String code;//状态码
    public String msg;//状态信息
    public ArrayList<DataEntity> data;// 用药数据

    public static class DataEntity {

        public String beginTime;//起始日期
        public String stuName;//小朋友名称
        public String dose;//用药剂量
        public String medicineName;//用药名称
        public String endTime;//结束日期
        public String id;//用药ID
        public String[] tipDetailTime;//用药提醒具体时间 ex:["11:00","14:00"]
        /**
         * status is primitive and reads 0 when unset.
         */
        public int status;//用药频率
    }
}
