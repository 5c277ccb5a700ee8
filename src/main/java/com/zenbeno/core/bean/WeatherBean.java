/*
 * City weather record whose values are all strings. It declares its own serialVersionUID because
 * BaseBean's constant is private to that class. toString leaves out cityName and img.
 */
package com.zenbeno.core.bean;

/**
 * 功能描述：天气预报实体类
 */
public class WeatherBean extends BaseBean {

	private static final long serialVersionUID = 1L;
		public String cityCode;
		public String temperature;
		public String wCode;
		public String wTime;
		public String creatTime;
		public String cityName;
		public String img;

		@Override
		public String toString() {
			return "WeatherBean{" +
					"cityCode='" + cityCode + '\'' +
					", temperature='" + temperature + '\'' +
					", wCode='" + wCode + '\'' +
					", wTime=" + wTime +
					", creatTime=" + creatTime +
					'}';
		}
}
