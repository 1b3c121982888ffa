/*
 * Plain holder for a category's id and name, built once and read only.
 */
package com.valrano.piadasdeaudio.Models;

public class Categoria {
    private int mId;
    private String mNome;

    public Categoria(int id, String nome) {
        this.mId = id;
        this.mNome = nome;
    }

    public int getId(){
        return mId;
    }

    public String getNome(){
        return mNome;
    }
}
