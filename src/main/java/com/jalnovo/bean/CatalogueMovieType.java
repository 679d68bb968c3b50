/*
 * Groups the catalogue filter options by category, each category being a list of ChildType id and
 * name pairs.
 */
package com.jalnovo.bean;

import java.util.List;

public class CatalogueMovieType {
    public List<ChildType> Area;
    public List<ChildType> IsFilm;
    public List<ChildType> ProduceYear;
    public List<ChildType> ProductionType;
    public List<ChildType> TopType;
}
