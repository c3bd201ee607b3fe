/*
 * Stand-in for qqtheme WheelPicker's County entity, which Maven Central does not serve.
 */
package cn.qqtheme.framework.entity;

public class County extends Area {
    private String cityId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
