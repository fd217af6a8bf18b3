package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * A base plate (menu plate) of a group: its title and its recipes.
 */
public class NXToyBasePlate {
    public String title;
    public int group;
    public List<NXToyPlateInfo> items;
}
