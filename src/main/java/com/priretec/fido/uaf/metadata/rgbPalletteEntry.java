/*
 * Models one colour palette entry as red, green and blue components stored in shorts. fromJson
 * builds an instance from JSON text with Gson, and the constructors and setters fill it directly.
 * toJson and toString render it back out.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class rgbPalletteEntry {

    /**
     * A short can hold 0 to 255 without sign problems, but the class itself enforces no range on
     * any component.
     */
    private short r;
    private short g;
    private short b;

    /**
     * 입력받은 json 객체 형태의 문자열을 모델로 바꿔주는 메소드이다.
     * @param json
     * @return
     * @throws Exception
     */
    public static rgbPalletteEntry fromJson(String json) throws Exception {
        rgbPalletteEntry rgbPalletteEntry = null;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            // rgbPalletteEntry.class is a class literal and names the type, not the local variable
            // of the same name.
            rgbPalletteEntry = gson.fromJson(json, rgbPalletteEntry.class);
            return rgbPalletteEntry;
        } catch(JsonSyntaxException e) {
            // Malformed JSON becomes a plain Exception with a fixed decoded message.
            throw new Exception(StatusCode.unscramble(""));
        }
    }

    /**
     * @생성자
     */
    public rgbPalletteEntry() {
        // Gson can use this no-argument constructor in fromJson, so components missing from the
        // JSON stay 0.
        super();
    }

    /**
     * @생성자
     * @param r       빨간색? 값
     * @param g       녹색? 값
     * @param b       파란색? 값
     */
    public rgbPalletteEntry(short r, short g, short b) {
        super();
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public short getB() {
        return this.b;
    }
    
    public short getG() {
        return this.g;
    }
    
    public short getR() {
        return this.r;
    }

    public void setB(short b) {
        this.b = b;
    }
    public void setG(short g) {
        this.g = g;
    }
    public void setR(short r) {
        this.r = r;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Interleaves the three component values with labels from two other classes' decoders.
        return StatusCode.unscramble("") + r + MetadataStatement.unscramble("") + g + StatusCode.unscramble("") + b + MetadataStatement.unscramble("");
    }

}
