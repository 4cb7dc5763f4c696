/*
 * Orders templates in ascending order by comparing their fileKey fields with compareTo.
 */
package de.seltelin.passportphoto;

import java.util.Comparator;

final class TemplateNameComparator implements Comparator<PassportTemplate> {
    @Override
    public int compare(PassportTemplate lhs, PassportTemplate rhs) {
        return lhs.fileKey.compareTo(rhs.fileKey);
    }
}
