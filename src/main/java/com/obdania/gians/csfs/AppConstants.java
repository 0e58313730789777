/*
 * Shared constant tables and two adjustable settings, all static and read directly by other
 * classes. No logic lives here: the arrays are fixed data, while defaultTime and dayChangeHour are
 * plain mutable fields.
 */
package com.obdania.gians.csfs;

public class AppConstants {
    /**
     * Each row is a pair of strings in the form {code, display name}; the code is kept as a
     * string, not an int, so callers compare or parse it themselves.
     */
    public static final String areas[][] = {{"8", "Nord Sardegna"}, {"4", "Alghero e dintorni"}, {"3", "Sassari e dintorni"}};
    /**
     * Each entry puts the attribution on its last line after a newline; some use "-" and others
     * "–", so code that splits on the dash must handle both characters.
     */
    public static final String quotes[] = {"Sii il cambiamento che vuoi vedere nel mondo.\n- Gandhi",
            "Ciò che il bruco chiama fine del mondo, il resto del mondo chiama farfalla.\n- Proverbio cinese",
            "Nessuno può farti sentire inferiore senza il tuo consenso.\n" +
                    "– Eleanor Roosevelt",
            "Non camminare dietro a me, potrei non condurti. Non camminarmi davanti, potrei non seguirti. Cammina soltanto accanto a me e sii mio amico.\n" +
                    "– Albert Camus",
            "Balla come se nessuno stesse guardando,\n" +
                    "ama come se nessuno ti avesse mai ferito,\n" +
                    "canta come se nessuno stesse ascoltando,\n" +
                    "vivi come se il paradiso fosse sulla terra.\n" +
                    "– William W. Purkey",
            "Vivi come se dovessi morire domani. Impara come se dovessi vivere per sempre.\n" +
                    "– Gandhi",
            "L’oscurità non può scacciare le tenebre, solo la luce può farlo. L’odio non può scacciare l’odio, solo l’amore può farlo!\n" +
                    "– Martin Luther King, Jr",
            "La vita è quello che ti succede mentre sei impegnato a fare altri progetti.\n" +
                    "– Allen Saunders",
            "In questa vita la gente ti amerà. La gente ti odierà. E niente di tutto ciò avrà a che fare con te.\n" +
                    "- Abraham-Hicks",
            "Il coraggio non è la mancanza di paura,\n" +
                    "ma la capacità di vincerla.\n" +
                    "- Nelson Mandela",
            "L’amicizia e l’amore non si chiedono come l’acqua,\n" +
                    "ma si offrono come il tè.\n" +
                    "- Detto Zen"};
    /**
     * The first line of an entry is the dish name and the remaining text is the method.
     */
    public static final String recipes[] = {"Uova alla coque\n" +
            "Disponete le uova nel pentolino con acqua. Ponete su fuoco moderato per 3 minuti."};

    /**
     * Written as HH:mm:ss and not final, so any class can overwrite it at runtime and every reader
     * sees the change.
     */
    public static String defaultTime = "22:00:00";
    /**
     * Also not final; it holds an hour of the day, here 3.
     */
    public static int dayChangeHour = 3;
}
