/*
 * Extends BaseDTO with a public WeatherData result field, which toString prints.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.WeatherData;

/**
 * 天气
 *
 */
public class WeathersDTO extends BaseDTO {
    public WeatherData result;

    @Override
    public String toString() {
        return "WeathersDTO{" +
                "result=" + result +
                '}';
    }
}
