package kr.ac.caldania.kmobile.context;

/**
 * OnePass 서버 응답 목록의 한 항목 (JSON 으로 채워진다)
 */
public class CertListContext {
}
