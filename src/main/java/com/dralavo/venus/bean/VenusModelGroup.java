/*
 * Each field holds one model type's list as it arrives in the model list answer. There are only
 * getters, so the lists are filled from the field names when the answer is read. A type the answer
 * lacks stays null.
 */
package com.dralavo.venus.bean;

import java.util.List;

/**
 * The models the server offers, one list per model type, each list in the server's order.
 */
public class VenusModelGroup {

    private List<VenusModelBean> venus;
    private List<VenusModelBean> hair;
    private List<VenusModelBean> sky;
    private List<VenusModelBean> portrait;
    private List<VenusModelBean> head;
    private List<VenusModelBean> animal;
    private List<VenusModelBean> clothes;
    private List<VenusModelBean> comic;
    private List<VenusModelBean> cartoon;
    private List<VenusModelBean> face;

    /**
     * Each getter returns the stored list itself, or null, with no copy or default, so callers
     * must check for null.
     */
    public List<VenusModelBean> getVenus() {
        return venus;
    }

    public List<VenusModelBean> getHair() {
        return hair;
    }

    public List<VenusModelBean> getSky() {
        return sky;
    }

    public List<VenusModelBean> getPortrait() {
        return portrait;
    }

    public List<VenusModelBean> getHead() {
        return head;
    }

    public List<VenusModelBean> getAnimal() {
        return animal;
    }

    public List<VenusModelBean> getClothes() {
        return clothes;
    }

    public List<VenusModelBean> getComic() {
        return comic;
    }

    public List<VenusModelBean> getCartoon() {
        return cartoon;
    }

    public List<VenusModelBean> getFace() {
        return face;
    }
}
