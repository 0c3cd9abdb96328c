/*
 * Supplies the localized text for the daily coach screen and for hydration reminders. Seven
 * private tables, one per language, map shared keys to strings, some of which contain placeholders
 * in braces. coachText picks the table for an AppLanguage and looks up a key, falling back to
 * English and then to the key itself. coachTextFormat builds on that lookup and swaps named
 * placeholders for values. Callers must pass names that match the braces, such as value, current,
 * goal and remaining, or the placeholder stays in the output.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage

/**
 * The English table is also the fallback for any key missing from another language's table, so a
 * key added here shows in English until it is translated. Placeholder names in braces are matched
 * literally by coachTextFormat, so renaming one means changing every caller that supplies it.
 */
private val coachEn = mapOf(
    "coach_title" to "Calovix Daily Coach",
    "coach_intro" to "Based on the meals logged so far, here is what remains to reach today’s targets.",
    "protein_remaining" to "Protein remaining: {value} g",
    "fiber_remaining" to "Fiber remaining: {value} g",
    "water_remaining" to "Hydration remaining: about {value} ml",
    "coach_suggestions" to "Good options for your next meal or snack",
    "reason_protein" to "helps close the protein gap",
    "reason_fiber" to "helps close the fiber gap",
    "reason_both" to "adds both protein and fiber",
    "coach_on_track" to "Your protein and fiber intake is on track for today.",
    "coach_note" to "This compares your logged intake with your Calovix daily targets; it is not a medical deficiency diagnosis.",
    "water_notification_title" to "Time to hydrate",
    "water_notification_body" to "You’ve logged about {current} ml of your {goal} ml hydration goal. Around {remaining} ml remains today."
)

/**
 * Keys and placeholder names must match the English table exactly. A misspelled key here silently
 * falls back to English, and a misspelled placeholder is never substituted.
 */
private val coachHr = mapOf(
    "coach_title" to "Calovix dnevni savjetnik",
    "coach_intro" to "Na temelju dosad zabilježenih obroka, evo što još nedostaje do današnjih ciljeva.",
    "protein_remaining" to "Preostalo proteina: {value} g",
    "fiber_remaining" to "Preostalo vlakana: {value} g",
    "water_remaining" to "Preostalo hidratacije: oko {value} ml",
    "coach_suggestions" to "Dobre opcije za sljedeći obrok ili međuobrok",
    "reason_protein" to "pomaže nadopuniti proteine",
    "reason_fiber" to "pomaže nadopuniti vlakna",
    "reason_both" to "dodaje i proteine i vlakna",
    "coach_on_track" to "Unos proteina i vlakana zasad je na dobrom putu prema današnjem cilju.",
    "coach_note" to "Ovo uspoređuje zabilježeni unos s dnevnim ciljevima u Calovixu; nije medicinska dijagnoza manjka nutrijenata.",
    "water_notification_title" to "Vrijeme je za hidrataciju",
    "water_notification_body" to "Zabilježeno je oko {current} ml od ciljanih {goal} ml hidratacije. Danas je preostalo još oko {remaining} ml."
)

/**
 * Substitution is a plain string replace, so numbers are inserted exactly where the braces sit
 * inside the right-to-left text, with no direction handling of their own.
 */
private val coachAr = mapOf(
    "coach_title" to "مرشد Calovix اليومي",
    "coach_intro" to "استنادًا إلى الوجبات المسجلة حتى الآن، هذا ما تبقى للوصول إلى أهداف اليوم.",
    "protein_remaining" to "البروتين المتبقي: {value} غ",
    "fiber_remaining" to "الألياف المتبقية: {value} غ",
    "water_remaining" to "الترطيب المتبقي: نحو {value} مل",
    "coach_suggestions" to "خيارات مناسبة لوجبتك أو وجبتك الخفيفة التالية",
    "reason_protein" to "يساعد على إكمال هدف البروتين",
    "reason_fiber" to "يساعد على إكمال هدف الألياف",
    "reason_both" to "يضيف البروتين والألياف معًا",
    "coach_on_track" to "تناول البروتين والألياف يسير جيدًا نحو هدف اليوم.",
    "coach_note" to "هذه مقارنة بين ما سجلته وأهدافك اليومية في Calovix وليست تشخيصًا طبيًا لنقص غذائي.",
    "water_notification_title" to "حان وقت شرب الماء",
    "water_notification_body" to "سجلت نحو {current} مل من هدف الترطيب البالغ {goal} مل. يتبقى اليوم نحو {remaining} مل."
)

/**
 * Uses the same keys and placeholders as the English table, including current, goal and remaining
 * in the notification body.
 */
private val coachDe = mapOf(
    "coach_title" to "Calovix Tagescoach",
    "coach_intro" to "Auf Basis der bisher eingetragenen Mahlzeiten fehlt dir heute noch Folgendes bis zu deinen Tageszielen.",
    "protein_remaining" to "Verbleibendes Protein: {value} g",
    "fiber_remaining" to "Verbleibende Ballaststoffe: {value} g",
    "water_remaining" to "Verbleibende Flüssigkeit: ca. {value} ml",
    "coach_suggestions" to "Gute Optionen für die nächste Mahlzeit oder den nächsten Snack",
    "reason_protein" to "hilft, die Proteinlücke zu schließen",
    "reason_fiber" to "hilft, die Ballaststofflücke zu schließen",
    "reason_both" to "liefert Protein und Ballaststoffe",
    "coach_on_track" to "Protein und Ballaststoffe liegen heute gut im Plan.",
    "coach_note" to "Dies vergleicht deine Einträge mit deinen Calovix-Tageszielen und ist keine medizinische Diagnose eines Nährstoffmangels.",
    "water_notification_title" to "Zeit zum Trinken",
    "water_notification_body" to "Du hast etwa {current} ml von deinem Flüssigkeitsziel von {goal} ml eingetragen. Heute fehlen noch rund {remaining} ml."
)

/**
 * The spaces before the colons are part of the stored strings and survive substitution unchanged.
 */
private val coachFr = mapOf(
    "coach_title" to "Coach quotidien Calovix",
    "coach_intro" to "D’après les repas enregistrés jusqu’à présent, voici ce qu’il reste pour atteindre les objectifs du jour.",
    "protein_remaining" to "Protéines restantes : {value} g",
    "fiber_remaining" to "Fibres restantes : {value} g",
    "water_remaining" to "Hydratation restante : environ {value} ml",
    "coach_suggestions" to "Bonnes options pour le prochain repas ou encas",
    "reason_protein" to "aide à compléter l’objectif de protéines",
    "reason_fiber" to "aide à compléter l’objectif de fibres",
    "reason_both" to "apporte à la fois protéines et fibres",
    "coach_on_track" to "Les protéines et les fibres sont bien engagées pour l’objectif d’aujourd’hui.",
    "coach_note" to "Cette comparaison utilise vos apports enregistrés et vos objectifs Calovix ; ce n’est pas un diagnostic médical de carence.",
    "water_notification_title" to "Pensez à vous hydrater",
    "water_notification_body" to "Vous avez enregistré environ {current} ml sur un objectif de {goal} ml. Il reste environ {remaining} ml aujourd’hui."
)

private val coachEs = mapOf(
    "coach_title" to "Coach diario de Calovix",
    "coach_intro" to "Según las comidas registradas hasta ahora, esto es lo que falta para alcanzar los objetivos de hoy.",
    "protein_remaining" to "Proteína restante: {value} g",
    "fiber_remaining" to "Fibra restante: {value} g",
    "water_remaining" to "Hidratación restante: unos {value} ml",
    "coach_suggestions" to "Buenas opciones para tu próxima comida o tentempié",
    "reason_protein" to "ayuda a completar el objetivo de proteína",
    "reason_fiber" to "ayuda a completar el objetivo de fibra",
    "reason_both" to "aporta proteína y fibra",
    "coach_on_track" to "La proteína y la fibra van bien encaminadas para el objetivo de hoy.",
    "coach_note" to "Esto compara lo registrado con tus objetivos diarios de Calovix; no es un diagnóstico médico de deficiencia nutricional.",
    "water_notification_title" to "Hora de hidratarte",
    "water_notification_body" to "Has registrado unos {current} ml de tu objetivo de {goal} ml. Hoy quedan aproximadamente {remaining} ml."
)

private val coachPt = mapOf(
    "coach_title" to "Coach diário Calovix",
    "coach_intro" to "Com base nas refeições registadas até agora, isto é o que falta para atingir os objetivos de hoje.",
    "protein_remaining" to "Proteína restante: {value} g",
    "fiber_remaining" to "Fibra restante: {value} g",
    "water_remaining" to "Hidratação restante: cerca de {value} ml",
    "coach_suggestions" to "Boas opções para a próxima refeição ou lanche",
    "reason_protein" to "ajuda a completar a meta de proteína",
    "reason_fiber" to "ajuda a completar a meta de fibra",
    "reason_both" to "acrescenta proteína e fibra",
    "coach_on_track" to "A proteína e a fibra estão bem encaminhadas para a meta de hoje.",
    "coach_note" to "Isto compara o consumo registado com os objetivos diários do Calovix; não é um diagnóstico médico de deficiência nutricional.",
    "water_notification_title" to "Hora de hidratar",
    "water_notification_body" to "Registou cerca de {current} ml do objetivo de {goal} ml. Faltam aproximadamente {remaining} ml hoje."
)

/**
 * Because the when has no else branch, adding a constant to AppLanguage stops this from compiling
 * until a table is chosen for it.
 */
fun coachText(language: AppLanguage, key: String): String {
    val table = when (language) {
        AppLanguage.ENGLISH -> coachEn
        AppLanguage.CROATIAN -> coachHr
        AppLanguage.ARABIC -> coachAr
        AppLanguage.GERMAN -> coachDe
        AppLanguage.FRENCH -> coachFr
        AppLanguage.SPANISH -> coachEs
        AppLanguage.PORTUGUESE -> coachPt
    }
    // Lookup falls through three steps. For example, GERMAN with "coach_title" returns the German
    // text, and a key missing from the German table returns the English text. A key found nowhere,
    // such as "foo", returns "foo" itself, so a missing entry shows up as its raw identifier and
    // does not throw.
    return table[key] ?: coachEn[key] ?: key
}

/**
 * Example: (ENGLISH, "protein_remaining", "value" to 12) gives "Protein remaining: 12 g". A null
 * replacement becomes an empty string, giving "Protein remaining:  g". A pair whose name does not
 * appear in the text has no effect.
 */
fun coachTextFormat(language: AppLanguage, key: String, vararg values: Pair<String, Any?>): String {
    var value = coachText(language, key)
    // Pairs are applied one after another to the growing result, and each replace changes every
    // occurrence of its placeholder.
    values.forEach { (name, replacement) -> value = value.replace("{$name}", replacement?.toString().orEmpty()) }
    return value
}
