/*
 * Data model for one audio joke, carrying its id, title, audio duration, size and URL, share count
 * and categories. Fields are set by whichever constructor the caller picks, and only id, title and
 * URL have setters afterwards.
 */
package com.valrano.piadasdeaudio.Models;

import java.util.ArrayList;

public class Piada {
    private int mId;
    private String mTitulo;
    private String mDuracaoAudio;
    private String mTamanhoAudio;
    private String mUrlAudio;
    private int mCompartilhamentos;
    private ArrayList<Categoria> mCategorias;

    public Piada(int id, String titulo, String duracaoAudio, String tamanhoAudio, String urlAudio, int compartilhamentos, ArrayList<Categoria> categoria) {
        this.mId = id;
        this.mTitulo = titulo;
        this.mDuracaoAudio = duracaoAudio;
        this.mTamanhoAudio = tamanhoAudio;
        this.mUrlAudio = urlAudio;
        this.mCompartilhamentos = compartilhamentos;
        this.mCategorias = categoria;
    }

    /**
     * Leaves the category list null, so getCategorias callers must handle null for objects built
     * this way.
     */
    public Piada(int id, String titulo, String duracaoAudio, String tamanhoAudio, String urlAudio, int compartilhamentos) {
        this.mId = id;
        this.mTitulo = titulo;
        this.mDuracaoAudio = duracaoAudio;
        this.mTamanhoAudio = tamanhoAudio;
        this.mUrlAudio = urlAudio;
        this.mCompartilhamentos = compartilhamentos;
    }

    /**
     * Minimal form: duration and size stay null, shares stay 0 and categories stay null. playNow
     * passes getDuracaoAudio as an extra and would then pass null.
     */
    public Piada(int id, String titulo, String urlAudio) {
        this.mId = id;
        this.mTitulo = titulo;
        this.mUrlAudio = urlAudio;
    }

    /**
     * Every field keeps its Java default (0 or null) until the setters fill id, title or URL.
     */
    public Piada() { }

    public int getId(){
        return mId;
    }

    public void setId(int id){
        this.mId = id;
    }

    public String getTitulo(){
        return mTitulo;
    }

    public void setTitulo(String titulo){
        this.mTitulo = titulo;
    }

    public String getDuracaoAudio(){
        return mDuracaoAudio;
    }

    public String getTamanhoAudio(){
        return mTamanhoAudio;
    }

    public String getUrlAudio(){
        return mUrlAudio;
    }

    public void setUrlAudio(String urlAudio){
        this.mUrlAudio = urlAudio;
    }

    public int getCompartilhamentos(){
        return mCompartilhamentos;
    }

    public ArrayList<Categoria> getCategorias() {return mCategorias;}
}
