/*
 * Data holder for a total count and a list of Material entries.
 */
package jp.obtenor.library.ccphlibrary.model;

import java.util.List;

public class ExceptionSearch {
    public int total;
    public List<Material> materials;
}
