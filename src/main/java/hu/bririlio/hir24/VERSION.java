/*
 * Enumerates the app variants and maps a display name to one of them, case-insensitively.
 */
package hu.bririlio.hir24;

public enum VERSION
{
    HIR24("Hir24"), FN("FN24"), SPORT24("Sport24");

    VERSION(String versionName)
    {
        this.versionName = versionName;
    }

    private String versionName;

    public static VERSION getVersionByName(String name)
    {
        for (VERSION version : VERSION.values())
        {
            if (version.versionName.equalsIgnoreCase(name))
            {
                return version;
            }
        }

        // Also reached for null, since equalsIgnoreCase(null) is false; by contrast "fn24" returns
        // FN inside the loop.
        return HIR24;
    }
}
