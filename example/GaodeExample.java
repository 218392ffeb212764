import fun.taltefen.gaode.GaodeUtils;

/**
 * GaodeUtils 示例：逐个调用各方法并打印结果，服务地址由 -Dgaode.url 指定
 */
public class GaodeExample {

    public static void main(String[] args) {
        String url = System.getProperty("gaode.url", "https://restapi.amap.com");
        System.out.println(GaodeUtils.geo("北京市东城区天安门广场"));
        System.out.println(GaodeUtils.regeo("121.495,31.24", "1000"));
        System.out.println(GaodeUtils.routePlanning(url + "/v5/direction/walking", "116.397755,39.903179", "116.310905,39.992806"));
        System.out.println(GaodeUtils.routePlanning(url + "/v5/direction/driving", "121.490317,31.241701", "121.499740,31.239853"));
        System.out.println(GaodeUtils.distance("116.397755,39.903179", "121.490317,31.241701"));
        System.out.println(GaodeUtils.district("上海"));
        System.out.println(GaodeUtils.ip("114.247.50.2"));
        System.out.println(GaodeUtils.weatherInfo("330106", "base"));
        System.out.println(GaodeUtils.weatherInfo("330106", "all"));
    }
}
