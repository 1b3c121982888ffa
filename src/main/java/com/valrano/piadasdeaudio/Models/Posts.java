/*
 * Immutable model for a post with a description, an audio file's duration, URL and size, a cover
 * image URL and a share count, all set once in the constructor.
 */
package com.valrano.piadasdeaudio.Models;

public class Posts {
    private int mId;
    private String mDescricao;
    private String mArquivoDuracao;
    private String mArquivoUrl;
    private String mArquivoTamanho;
    private String mCapaUrl;
    private int mCompartilhamentos;

    /**
     * The titulo argument is stored as the description. The cover URL always gets "&h=150"
     * appended, so it must already contain a query string: "x.jpg?id=1" becomes
     * "x.jpg?id=1&h=150".
     */
    public Posts(int id, String titulo, String arquivoDuracao, String arquivoUrl, String arquivoTamanho, String capaUrl, int compartilhamentos) {
        this.mId = id;
        this.mDescricao = titulo;
        this.mArquivoDuracao = arquivoDuracao;
        this.mArquivoUrl = arquivoUrl;
        this.mArquivoTamanho = arquivoTamanho;
        this.mCapaUrl = capaUrl + "&h=150";
        this.mCompartilhamentos = compartilhamentos;

    }

    public int getId(){
        return mId;
    }

    public String getDescricao(){
        return mDescricao;
    }

    public String getArquivoDuracao(){
        return mArquivoDuracao;
    }

    public String getArquivoUrl(){
        return mArquivoUrl;
    }

    public String getArquivoTamanho(){
        return mArquivoTamanho;
    }

    /**
     * Returns the cover URL with the "&h=150" suffix already added by the constructor, not the
     * value that was passed in.
     */
    public String getCapaUrl(){
        return mCapaUrl;
    }

    public int getCompartilhamentos() {
        return mCompartilhamentos;
    }

}
