package kr.ac.caldania.kmobile;

/**
 * 앱 전체가 함께 쓰는 Gson 인스턴스
 */
public class Gson {
    public static final com.google.gson.Gson gson = new com.google.gson.Gson();
}
