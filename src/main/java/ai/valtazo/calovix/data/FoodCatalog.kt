/*
 * Holds a fixed English list of built-in foods with their nutrient values and produces translated
 * copies of it on request. Callers get the English list from getBuiltIn, or a per-language list
 * from localized. For each item, localized looks up the item's id in one of the per-language name
 * maps, swaps the known brand tags through localizeBrand and rewrites unit words in the serving
 * label through localizeServing. Ids, gram weights, nutrients and the verified flag are copied
 * unchanged, so a translated item still matches its English original by id. Every property is a
 * val set once when the object is first used, so the functions need no call order.
 */
package ai.valtazo.calovix.data

/**
 * The bundled food catalog, with localized names, brands and serving labels.
 */
object FoodCatalog {
    /**
     * Source list for both getBuiltIn and localized, and its order is the order callers receive.
     * Each id is also the key in every names_ map, so renaming an id here means changing that key
     * in each map, or those languages fall back to the English name. Entries that leave out
     * servingGrams, fiber, sugar, the fat split, waterMl or verified take FoodItem's defaults. A
     * few entries pass brand and serving label positionally and depend on FoodItem's parameter
     * order. The brand strings "Generic" and "Regional estimate" must keep their exact spelling so
     * localizeBrand can match them.
     */
    private val builtIn: List<FoodItem> = listOf(
        FoodItem("egg", "Egg, whole", servingLabel = "1 large (50 g)", servingGrams = 50.0, calories = 72.0, protein = 6.3, carbs = 0.4, fat = 4.8, saturatedFat = 1.6, unsaturatedFat = 2.7, waterMl = 38.0),
        FoodItem("chicken", "Chicken breast, cooked", servingLabel = "100 g", calories = 165.0, protein = 31.0, carbs = 0.0, fat = 3.6, saturatedFat = 1.0, unsaturatedFat = 2.2, waterMl = 65.0),
        FoodItem("rice", "White rice, cooked", servingLabel = "100 g", calories = 130.0, protein = 2.7, carbs = 28.0, fat = 0.3, fiber = 0.4, saturatedFat = 0.1, unsaturatedFat = 0.2, waterMl = 68.0),
        FoodItem("brown_rice", "Brown rice, cooked", servingLabel = "100 g", calories = 123.0, protein = 2.7, carbs = 25.6, fat = 1.0, fiber = 1.6, saturatedFat = 0.2, unsaturatedFat = 0.7, waterMl = 70.0),
        FoodItem("oats", "Oats", servingLabel = "40 g", servingGrams = 40.0, calories = 152.0, protein = 5.1, carbs = 27.1, fat = 3.2, fiber = 4.0, saturatedFat = 0.6, unsaturatedFat = 2.4, waterMl = 3.0),
        FoodItem("banana", "Banana", servingLabel = "1 medium (118 g)", servingGrams = 118.0, calories = 105.0, protein = 1.3, carbs = 27.0, fat = 0.4, fiber = 3.1, sugar = 14.4, saturatedFat = 0.1, unsaturatedFat = 0.2, waterMl = 88.0),
        FoodItem("apple", "Apple", servingLabel = "1 medium (182 g)", servingGrams = 182.0, calories = 95.0, protein = 0.5, carbs = 25.0, fat = 0.3, fiber = 4.4, sugar = 19.0, saturatedFat = 0.05, unsaturatedFat = 0.15, waterMl = 156.0),
        FoodItem("orange", "Orange", servingLabel = "1 medium (131 g)", servingGrams = 131.0, calories = 62.0, protein = 1.2, carbs = 15.4, fat = 0.2, fiber = 3.1, waterMl = 113.0),
        FoodItem("greek_yogurt", "Greek yogurt 2%", servingLabel = "170 g", servingGrams = 170.0, calories = 130.0, protein = 17.0, carbs = 6.0, fat = 4.0, saturatedFat = 2.5, unsaturatedFat = 1.2, waterMl = 137.0),
        FoodItem("plain_yogurt", "Plain yogurt", servingLabel = "200 g", servingGrams = 200.0, calories = 122.0, protein = 7.0, carbs = 9.4, fat = 6.6, saturatedFat = 4.0, unsaturatedFat = 2.0, waterMl = 174.0),
        FoodItem("milk", "Milk 2%", servingLabel = "250 ml", servingGrams = 250.0, calories = 125.0, protein = 8.5, carbs = 12.0, fat = 5.0, saturatedFat = 3.1, unsaturatedFat = 1.7, waterMl = 225.0),
        FoodItem("cottage", "Cottage cheese", servingLabel = "100 g", calories = 98.0, protein = 11.1, carbs = 3.4, fat = 4.3, saturatedFat = 1.7, unsaturatedFat = 2.2, waterMl = 80.0),
        FoodItem("tuna", "Tuna in water, drained", servingLabel = "100 g", calories = 116.0, protein = 25.5, carbs = 0.0, fat = 0.8, saturatedFat = 0.2, unsaturatedFat = 0.5, waterMl = 74.0),
        FoodItem("salmon", "Salmon, cooked", servingLabel = "100 g", calories = 206.0, protein = 22.0, carbs = 0.0, fat = 12.0, saturatedFat = 3.1, unsaturatedFat = 7.6, waterMl = 64.0),
        FoodItem("beef", "Lean beef, cooked", servingLabel = "100 g", calories = 250.0, protein = 26.0, carbs = 0.0, fat = 15.0, saturatedFat = 6.0, unsaturatedFat = 8.0, waterMl = 55.0),
        FoodItem("turkey", "Turkey breast, cooked", servingLabel = "100 g", calories = 135.0, protein = 30.0, carbs = 0.0, fat = 1.0, saturatedFat = 0.3, unsaturatedFat = 0.6, waterMl = 68.0),
        FoodItem("bread", "Whole wheat bread", servingLabel = "1 slice (40 g)", servingGrams = 40.0, calories = 99.0, protein = 4.8, carbs = 17.2, fat = 1.6, fiber = 2.8),
        FoodItem("white_bread", "White bread", servingLabel = "1 slice (38 g)", servingGrams = 38.0, calories = 101.0, protein = 3.4, carbs = 18.9, fat = 1.3),
        FoodItem("potato", "Potato, boiled", servingLabel = "100 g", calories = 87.0, protein = 1.9, carbs = 20.1, fat = 0.1, fiber = 1.8, waterMl = 77.0),
        FoodItem("sweet_potato", "Sweet potato, baked", servingLabel = "100 g", calories = 90.0, protein = 2.0, carbs = 20.7, fat = 0.2, fiber = 3.3, waterMl = 75.0),
        FoodItem("broccoli", "Broccoli", servingLabel = "100 g", calories = 35.0, protein = 2.4, carbs = 7.2, fat = 0.4, fiber = 3.3, waterMl = 89.0),
        FoodItem("tomato", "Tomato", servingLabel = "100 g", calories = 18.0, protein = 0.9, carbs = 3.9, fat = 0.2, fiber = 1.2, waterMl = 94.0),
        FoodItem("cucumber", "Cucumber", servingLabel = "100 g", calories = 15.0, protein = 0.7, carbs = 3.6, fat = 0.1, fiber = 0.5, waterMl = 95.0),
        FoodItem("avocado", "Avocado", servingLabel = "100 g", calories = 160.0, protein = 2.0, carbs = 8.5, fat = 14.7, fiber = 6.7, saturatedFat = 2.1, unsaturatedFat = 11.5, waterMl = 73.0),
        FoodItem("olive_oil", "Olive oil", servingLabel = "1 tbsp (14 g)", servingGrams = 14.0, calories = 119.0, protein = 0.0, carbs = 0.0, fat = 13.5, saturatedFat = 1.9, unsaturatedFat = 11.3, waterMl = 0.0),
        FoodItem("almonds", "Almonds", servingLabel = "28 g", servingGrams = 28.0, calories = 164.0, protein = 6.0, carbs = 6.1, fat = 14.2, fiber = 3.5, saturatedFat = 1.1, unsaturatedFat = 12.1, waterMl = 1.3),
        FoodItem("peanut_butter", "Peanut butter", servingLabel = "2 tbsp (32 g)", servingGrams = 32.0, calories = 188.0, protein = 8.0, carbs = 7.0, fat = 16.0, fiber = 1.9, saturatedFat = 3.3, unsaturatedFat = 11.7, waterMl = 0.5),
        FoodItem("protein_shake", "Whey protein shake", "Generic", "1 scoop (30 g)", 30.0, 120.0, 24.0, 3.0, 2.0),
        FoodItem("pasta", "Pasta, cooked", servingLabel = "100 g", calories = 158.0, protein = 5.8, carbs = 30.9, fat = 0.9, fiber = 1.8),
        FoodItem("beans", "Kidney beans, cooked", servingLabel = "100 g", calories = 127.0, protein = 8.7, carbs = 22.8, fat = 0.5, fiber = 6.4),
        FoodItem("lentils", "Lentils, cooked", servingLabel = "100 g", calories = 116.0, protein = 9.0, carbs = 20.1, fat = 0.4, fiber = 7.9),
        // Regional dishes are estimates and are not marked as verified.
        FoodItem("cevapi", "\u0106evapi", "Regional estimate", "100 g", calories = 250.0, protein = 17.0, carbs = 3.0, fat = 19.0, verified = false),
        FoodItem("burek", "Burek with meat", "Regional estimate", "100 g", calories = 290.0, protein = 10.0, carbs = 28.0, fat = 16.0, verified = false),
        FoodItem("sirnica", "Sirnica / cheese pie", "Regional estimate", "100 g", calories = 270.0, protein = 10.0, carbs = 26.0, fat = 14.0, verified = false),
        FoodItem("grah", "Grah / bean stew", "Regional estimate", "250 g bowl", 250.0, 280.0, 17.0, 42.0, 6.0, fiber = 12.0, verified = false),
        FoodItem("sarma", "Sarma", "Regional estimate", "1 piece (160 g)", 160.0, 230.0, 12.0, 15.0, 13.0, verified = false),
        FoodItem("pizza", "Pizza, cheese", servingLabel = "1 slice (107 g)", servingGrams = 107.0, calories = 285.0, protein = 12.2, carbs = 35.7, fat = 10.4),
        FoodItem("burger", "Beef burger with bun", servingLabel = "1 burger", servingGrams = 200.0, calories = 460.0, protein = 25.0, carbs = 35.0, fat = 24.0),
        FoodItem("fries", "French fries", servingLabel = "100 g", calories = 312.0, protein = 3.4, carbs = 41.0, fat = 15.0, fiber = 3.8),
        FoodItem("dark_chocolate", "Dark chocolate 70\u201385%", servingLabel = "20 g", servingGrams = 20.0, calories = 120.0, protein = 1.6, carbs = 9.2, fat = 8.6, fiber = 2.2),
        FoodItem("coffee", "Black coffee", servingLabel = "250 ml", servingGrams = 250.0, calories = 2.0, protein = 0.3, carbs = 0.0, fat = 0.0, waterMl = 249.0),
        FoodItem("latte", "Caff\u00e8 latte", servingLabel = "300 ml", servingGrams = 300.0, calories = 150.0, protein = 8.0, carbs = 15.0, fat = 6.0, saturatedFat = 3.7, unsaturatedFat = 1.8, waterMl = 265.0),
        FoodItem("cola", "Cola", servingLabel = "330 ml can", servingGrams = 330.0, calories = 139.0, protein = 0.0, carbs = 35.0, fat = 0.0, sugar = 35.0, waterMl = 295.0),
        FoodItem("cola_zero", "Cola zero sugar", servingLabel = "330 ml can", servingGrams = 330.0, calories = 1.0, protein = 0.0, carbs = 0.0, fat = 0.0, waterMl = 329.0),
        FoodItem("watermelon", "Watermelon", servingLabel = "200 g", servingGrams = 200.0, calories = 60.0, protein = 1.2, carbs = 15.2, fat = 0.4, fiber = 0.8, sugar = 12.4, waterMl = 184.0),
        FoodItem("blueberries", "Blueberries", servingLabel = "100 g", calories = 57.0, protein = 0.7, carbs = 14.5, fat = 0.3, fiber = 2.4, sugar = 10.0, waterMl = 84.0),
        FoodItem("strawberries", "Strawberries", servingLabel = "100 g", calories = 32.0, protein = 0.7, carbs = 7.7, fat = 0.3, fiber = 2.0, sugar = 4.9, waterMl = 91.0),
        FoodItem("honey", "Honey", servingLabel = "1 tbsp (21 g)", servingGrams = 21.0, calories = 64.0, protein = 0.1, carbs = 17.3, fat = 0.0, sugar = 17.2),
        FoodItem("cornflakes", "Corn flakes", servingLabel = "30 g", servingGrams = 30.0, calories = 110.0, protein = 2.1, carbs = 25.0, fat = 0.3, fiber = 1.0),
        FoodItem("omelette", "3-egg omelette", servingLabel = "1 serving", servingGrams = 180.0, calories = 270.0, protein = 19.0, carbs = 2.0, fat = 20.0),
        FoodItem("vegetable_soup", "Vegetable soup", servingLabel = "1 bowl (300 g)", servingGrams = 300.0, calories = 120.0, protein = 4.0, carbs = 20.0, fat = 3.0, fiber = 5.0, sugar = 7.0, saturatedFat = 0.5, unsaturatedFat = 2.0, waterMl = 255.0),
        FoodItem("chicken_soup", "Chicken soup", servingLabel = "1 bowl (300 g)", servingGrams = 300.0, calories = 150.0, protein = 12.0, carbs = 15.0, fat = 5.0, fiber = 2.0, sugar = 3.0, saturatedFat = 1.3, unsaturatedFat = 3.0, waterMl = 245.0),
        FoodItem("chicken_sandwich", "Chicken sandwich", servingLabel = "1 sandwich", servingGrams = 220.0, calories = 390.0, protein = 31.0, carbs = 42.0, fat = 11.0, saturatedFat = 2.5, unsaturatedFat = 6.5, waterMl = 95.0),
    )

    /**
     * German names keyed by builtIn id, read by localized only for GERMAN. If a key is missing,
     * localized shows that item's English name instead; a key with no matching id is never read.
     * If a key appears twice, mapOf keeps the later value, so a duplicate line silently overrides
     * the earlier one.
     */
    private val names_de: Map<String, String> = mapOf(
        "egg" to "Ei, ganz",
        "chicken" to "H\u00e4hnchenbrust, gegart",
        "rice" to "Wei\u00dfer Reis, gekocht",
        "brown_rice" to "Naturreis, gekocht",
        "oats" to "Haferflocken",
        "banana" to "Banane",
        "apple" to "Apfel",
        "orange" to "Orange",
        "greek_yogurt" to "Griechischer Joghurt 2%",
        "plain_yogurt" to "Naturjoghurt",
        "milk" to "Milch 2%",
        "cottage" to "H\u00fcttenk\u00e4se",
        "tuna" to "Thunfisch in Wasser, abgetropft",
        "salmon" to "Lachs, gegart",
        "beef" to "Mageres Rindfleisch, gegart",
        "turkey" to "Putenbrust, gegart",
        "bread" to "Vollkornbrot",
        "white_bread" to "Wei\u00dfbrot",
        "potato" to "Kartoffel, gekocht",
        "sweet_potato" to "S\u00fc\u00dfkartoffel, gebacken",
        "broccoli" to "Brokkoli",
        "tomato" to "Tomate",
        "cucumber" to "Gurke",
        "avocado" to "Avocado",
        "olive_oil" to "Oliven\u00f6l",
        "almonds" to "Mandeln",
        "peanut_butter" to "Erdnussbutter",
        "protein_shake" to "Molkenprotein-Shake",
        "pasta" to "Nudeln, gekocht",
        "beans" to "Kidneybohnen, gekocht",
        "lentils" to "Linsen, gekocht",
        "cevapi" to "\u0106evapi",
        "burek" to "Burek mit Fleisch",
        "sirnica" to "Sirnica / K\u00e4sekuchen",
        "grah" to "Grah / Bohneneintopf",
        "sarma" to "Sarma",
        "pizza" to "K\u00e4sepizza",
        "burger" to "Rindfleischburger mit Br\u00f6tchen",
        "fries" to "Pommes frites",
        "dark_chocolate" to "Dunkle Schokolade 70\u201385%",
        "coffee" to "Schwarzer Kaffee",
        "latte" to "Caff\u00e8 Latte",
        "cola" to "Cola",
        "cola_zero" to "Cola ohne Zucker",
        "watermelon" to "Wassermelone",
        "blueberries" to "Blaubeeren",
        "strawberries" to "Erdbeeren",
        "honey" to "Honig",
        "cornflakes" to "Cornflakes",
        "omelette" to "Omelett aus 3 Eiern",
        "vegetable_soup" to "Gem\u00fcsesuppe",
        "chicken_soup" to "H\u00fchnersuppe",
        "chicken_sandwich" to "H\u00e4hnchensandwich",
    )

    /**
     * French names, read by localized only for FRENCH. The keys are the same ids as in the German
     * map, and any id left out falls back to the English name. The map holds names only; brand
     * tags and serving labels are translated by localizeBrand and localizeServing.
     */
    private val names_fr: Map<String, String> = mapOf(
        "egg" to "\u0152uf entier",
        "chicken" to "Blanc de poulet cuit",
        "rice" to "Riz blanc cuit",
        "brown_rice" to "Riz complet cuit",
        "oats" to "Flocons d\u2019avoine",
        "banana" to "Banane",
        "apple" to "Pomme",
        "orange" to "Orange",
        "greek_yogurt" to "Yaourt grec 2 %",
        "plain_yogurt" to "Yaourt nature",
        "milk" to "Lait 2 %",
        "cottage" to "Fromage cottage",
        "tuna" to "Thon au naturel \u00e9goutt\u00e9",
        "salmon" to "Saumon cuit",
        "beef" to "B\u0153uf maigre cuit",
        "turkey" to "Blanc de dinde cuit",
        "bread" to "Pain complet",
        "white_bread" to "Pain blanc",
        "potato" to "Pomme de terre bouillie",
        "sweet_potato" to "Patate douce cuite au four",
        "broccoli" to "Brocoli",
        "tomato" to "Tomate",
        "cucumber" to "Concombre",
        "avocado" to "Avocat",
        "olive_oil" to "Huile d\u2019olive",
        "almonds" to "Amandes",
        "peanut_butter" to "Beurre de cacahu\u00e8te",
        "protein_shake" to "Shake de prot\u00e9ine whey",
        "pasta" to "P\u00e2tes cuites",
        "beans" to "Haricots rouges cuits",
        "lentils" to "Lentilles cuites",
        "cevapi" to "\u0106evapi",
        "burek" to "Burek \u00e0 la viande",
        "sirnica" to "Sirnica / tourte au fromage",
        "grah" to "Grah / rago\u00fbt de haricots",
        "sarma" to "Sarma",
        "pizza" to "Pizza au fromage",
        "burger" to "Burger de b\u0153uf avec pain",
        "fries" to "Frites",
        "dark_chocolate" to "Chocolat noir 70\u201385 %",
        "coffee" to "Caf\u00e9 noir",
        "latte" to "Caff\u00e8 latte",
        "cola" to "Cola",
        "cola_zero" to "Cola sans sucre",
        "watermelon" to "Past\u00e8que",
        "blueberries" to "Myrtilles",
        "strawberries" to "Fraises",
        "honey" to "Miel",
        "cornflakes" to "Flocons de ma\u00efs",
        "omelette" to "Omelette de 3 \u0153ufs",
        "vegetable_soup" to "Soupe de l\u00e9gumes",
        "chicken_soup" to "Soupe au poulet",
        "chicken_sandwich" to "Sandwich au poulet",
    )

    /**
     * Spanish names, read only for SPANISH. For dishes kept under their own name, the value is the
     * same string as the English name (cevapi and sarma). For burek, sirnica and grah, a
     * descriptive phrase is added.
     */
    private val names_es: Map<String, String> = mapOf(
        "egg" to "Huevo entero",
        "chicken" to "Pechuga de pollo cocida",
        "rice" to "Arroz blanco cocido",
        "brown_rice" to "Arroz integral cocido",
        "oats" to "Avena",
        "banana" to "Pl\u00e1tano",
        "apple" to "Manzana",
        "orange" to "Naranja",
        "greek_yogurt" to "Yogur griego 2%",
        "plain_yogurt" to "Yogur natural",
        "milk" to "Leche 2%",
        "cottage" to "Queso cottage",
        "tuna" to "At\u00fan en agua escurrido",
        "salmon" to "Salm\u00f3n cocido",
        "beef" to "Carne de res magra cocida",
        "turkey" to "Pechuga de pavo cocida",
        "bread" to "Pan integral",
        "white_bread" to "Pan blanco",
        "potato" to "Patata hervida",
        "sweet_potato" to "Batata al horno",
        "broccoli" to "Br\u00f3coli",
        "tomato" to "Tomate",
        "cucumber" to "Pepino",
        "avocado" to "Aguacate",
        "olive_oil" to "Aceite de oliva",
        "almonds" to "Almendras",
        "peanut_butter" to "Mantequilla de cacahuete",
        "protein_shake" to "Batido de prote\u00edna de suero",
        "pasta" to "Pasta cocida",
        "beans" to "Frijoles rojos cocidos",
        "lentils" to "Lentejas cocidas",
        "cevapi" to "\u0106evapi",
        "burek" to "Burek de carne",
        "sirnica" to "Sirnica / pastel de queso",
        "grah" to "Grah / guiso de frijoles",
        "sarma" to "Sarma",
        "pizza" to "Pizza de queso",
        "burger" to "Hamburguesa de res con pan",
        "fries" to "Patatas fritas",
        "dark_chocolate" to "Chocolate negro 70\u201385%",
        "coffee" to "Caf\u00e9 negro",
        "latte" to "Caff\u00e8 latte",
        "cola" to "Cola",
        "cola_zero" to "Cola sin az\u00facar",
        "watermelon" to "Sand\u00eda",
        "blueberries" to "Ar\u00e1ndanos",
        "strawberries" to "Fresas",
        "honey" to "Miel",
        "cornflakes" to "Copos de ma\u00edz",
        "omelette" to "Tortilla de 3 huevos",
        "vegetable_soup" to "Sopa de verduras",
        "chicken_soup" to "Sopa de pollo",
        "chicken_sandwich" to "S\u00e1ndwich de pollo",
    )

    /**
     * Portuguese names, read only for PORTUGUESE. Like the other maps, these strings replace only
     * the item's name. The serving label still goes through localizeServing, so "1 medium (182 g)"
     * for the apple is translated separately from the fruit name.
     */
    private val names_pt: Map<String, String> = mapOf(
        "egg" to "Ovo inteiro",
        "chicken" to "Peito de frango cozinhado",
        "rice" to "Arroz branco cozido",
        "brown_rice" to "Arroz integral cozido",
        "oats" to "Aveia",
        "banana" to "Banana",
        "apple" to "Ma\u00e7\u00e3",
        "orange" to "Laranja",
        "greek_yogurt" to "Iogurte grego 2%",
        "plain_yogurt" to "Iogurte natural",
        "milk" to "Leite 2%",
        "cottage" to "Queijo cottage",
        "tuna" to "Atum em \u00e1gua escorrido",
        "salmon" to "Salm\u00e3o cozinhado",
        "beef" to "Carne de vaca magra cozinhada",
        "turkey" to "Peito de peru cozinhado",
        "bread" to "P\u00e3o integral",
        "white_bread" to "P\u00e3o branco",
        "potato" to "Batata cozida",
        "sweet_potato" to "Batata-doce assada",
        "broccoli" to "Br\u00f3colos",
        "tomato" to "Tomate",
        "cucumber" to "Pepino",
        "avocado" to "Abacate",
        "olive_oil" to "Azeite",
        "almonds" to "Am\u00eandoas",
        "peanut_butter" to "Manteiga de amendoim",
        "protein_shake" to "Batido de prote\u00edna whey",
        "pasta" to "Massa cozida",
        "beans" to "Feij\u00e3o vermelho cozido",
        "lentils" to "Lentilhas cozidas",
        "cevapi" to "\u0106evapi",
        "burek" to "Burek de carne",
        "sirnica" to "Sirnica / tarte de queijo",
        "grah" to "Grah / estufado de feij\u00e3o",
        "sarma" to "Sarma",
        "pizza" to "Pizza de queijo",
        "burger" to "Hamb\u00farguer de vaca com p\u00e3o",
        "fries" to "Batatas fritas",
        "dark_chocolate" to "Chocolate negro 70\u201385%",
        "coffee" to "Caf\u00e9 preto",
        "latte" to "Caff\u00e8 latte",
        "cola" to "Cola",
        "cola_zero" to "Cola sem a\u00e7\u00facar",
        "watermelon" to "Melancia",
        "blueberries" to "Mirtilos",
        "strawberries" to "Morangos",
        "honey" to "Mel",
        "cornflakes" to "Flocos de milho",
        "omelette" to "Omelete de 3 ovos",
        "vegetable_soup" to "Sopa de legumes",
        "chicken_soup" to "Sopa de frango",
        "chicken_sandwich" to "Sandu\u00edche de frango",
    )

    /**
     * Croatian names, read only for CROATIAN. Here the sirnica value is the dish name alone,
     * without the gloss the other maps add. The grah value pairs the dish name with a local
     * description.
     */
    private val names_croatian: Map<String, String> = mapOf(
        "egg" to "Jaje, cijelo",
        "chicken" to "Pile\u0107a prsa, kuhana",
        "rice" to "Bijela ri\u017ea, kuhana",
        "brown_rice" to "Sme\u0111a ri\u017ea, kuhana",
        "oats" to "Zobene pahuljice",
        "banana" to "Banana",
        "apple" to "Jabuka",
        "orange" to "Naran\u010da",
        "greek_yogurt" to "Gr\u010dki jogurt 2%",
        "plain_yogurt" to "Obi\u010dni jogurt",
        "milk" to "Mlijeko 2%",
        "cottage" to "Svje\u017ei sir",
        "tuna" to "Tuna u vodi, ocije\u0111ena",
        "salmon" to "Losos, kuhan",
        "beef" to "Nemasna govedina, kuhana",
        "turkey" to "Pure\u0107a prsa, kuhana",
        "bread" to "Integralni kruh",
        "white_bread" to "Bijeli kruh",
        "potato" to "Krumpir, kuhan",
        "sweet_potato" to "Batat, pe\u010den",
        "broccoli" to "Brokula",
        "tomato" to "Raj\u010dica",
        "cucumber" to "Krastavac",
        "avocado" to "Avokado",
        "olive_oil" to "Maslinovo ulje",
        "almonds" to "Bademi",
        "peanut_butter" to "Maslac od kikirikija",
        "protein_shake" to "Whey proteinski napitak",
        "pasta" to "Tjestenina, kuhana",
        "beans" to "Crveni grah, kuhan",
        "lentils" to "Le\u0107a, kuhana",
        "cevapi" to "\u0106evapi",
        "burek" to "Burek s mesom",
        "sirnica" to "Sirnica",
        "grah" to "Grah / varivo od graha",
        "sarma" to "Sarma",
        "pizza" to "Pizza sa sirom",
        "burger" to "Gove\u0111i burger u pecivu",
        "fries" to "Pomfrit",
        "dark_chocolate" to "Tamna \u010dokolada 70\u201385%",
        "coffee" to "Crna kava",
        "latte" to "Caff\u00e8 latte",
        "cola" to "Cola",
        "cola_zero" to "Cola bez \u0161e\u0107era",
        "watermelon" to "Lubenica",
        "blueberries" to "Borovnice",
        "strawberries" to "Jagode",
        "honey" to "Med",
        "cornflakes" to "Kukuruzne pahuljice",
        "omelette" to "Omlet od 3 jaja",
        "vegetable_soup" to "Juha od povr\u0107a",
        "chicken_soup" to "Pile\u0107a juha",
        "chicken_sandwich" to "Sendvi\u010d s piletinom",
    )

    /**
     * Returns the builtIn list itself, not a new list, so every call gets the same instance with
     * English names, brands and labels. Use localized to get another language.
     */
    fun getBuiltIn(): List<FoodItem> = builtIn

    /** Built-in foods with names, brands and serving labels in the given language; IDs and macros stay the same. */
    fun localized(language: AppLanguage): List<FoodItem> {
        // Picks the name map for the language. The when has no else branch, so it compiles only
        // while it covers every AppLanguage value. A new language will not build until it is added
        // here, in both inner whens of localizeBrand and in localizeServing.
        val names = when (language) {
            AppLanguage.GERMAN -> names_de
            AppLanguage.FRENCH -> names_fr
            AppLanguage.SPANISH -> names_es
            AppLanguage.PORTUGUESE -> names_pt
            AppLanguage.CROATIAN -> names_croatian
            AppLanguage.ARABIC -> names_ar
            // English has no map on purpose. With an empty map every lookup misses, and the elvis
            // below keeps the name already stored in builtIn.
            AppLanguage.ENGLISH -> emptyMap()
        }
        // Only name, brand and servingLabel change; id, servingGrams, nutrients and verified are
        // carried over as they are. For GERMAN, "banana" becomes "Banane" with the label "1
        // mittleres (118 g)".
        return builtIn.map {
            // copy makes a new item for each entry, so localized builds a fresh list on every call
            // and builtIn is never altered. Trace for SPANISH and the "apple" entry: names_es
            // gives "Manzana", the brand goes through localizeBrand and comes back as-is unless it
            // is one of the two tags, and "1 medium (182 g)" becomes "1 mediano (182 g)".
            // servingGrams 182.0 and calories 95.0 are unchanged.
            it.copy(
                name = names[it.id] ?: it.name,
                brand = localizeBrand(it.brand, language),
                servingLabel = localizeServing(it.servingLabel, language),
            )
        }
    }

    /** Translates the "Generic" and "Regional estimate" brand tags; other brands pass through. */
    private fun localizeBrand(brand: String, language: AppLanguage): String = when (brand) {
        "Generic" -> when (language) {
            // The outer when compares the whole brand string exactly and case-sensitively. Only
            // the literal "Generic" reaches this branch, and in the catalog that is the protein
            // shake alone.
            AppLanguage.GERMAN -> "Generisch"
            AppLanguage.FRENCH -> "G\u00e9n\u00e9rique"
            AppLanguage.CROATIAN -> "Generi\u010dki"
            AppLanguage.ARABIC -> "\u0639\u0627\u0645"
            // Spanish and Portuguese share one branch, so both languages get the same word for the
            // tag.
            AppLanguage.SPANISH, AppLanguage.PORTUGUESE -> "Gen\u00e9rico"
            // English returns the tag unchanged. The branch is still listed because this inner
            // when is used as a value and must cover every language.
            AppLanguage.ENGLISH -> brand
        }
        "Regional estimate" -> when (language) {
            // Reached only by the five regional dishes (cevapi, burek, sirnica, grah, sarma), the
            // catalog entries with this brand string. A non-English language swaps the tag for a
            // translated phrase.
            AppLanguage.GERMAN -> "Regionale Sch\u00e4tzung"
            AppLanguage.FRENCH -> "Estimation r\u00e9gionale"
            AppLanguage.SPANISH -> "Estimaci\u00f3n regional"
            AppLanguage.PORTUGUESE -> "Estimativa regional"
            AppLanguage.CROATIAN -> "Regionalna procjena"
            AppLanguage.ARABIC -> "\u062a\u0642\u062f\u064a\u0631 \u0625\u0644\u064a\u0645\u064a".let { "\u062a\u0642\u062f\u064a\u0631 \u0625\u0642\u0644\u064a\u0645\u064a" }
            // English keeps "Regional estimate" as written, for the same exhaustiveness reason as
            // the Generic branch above.
            AppLanguage.ENGLISH -> brand
        }
        else -> brand
    }

    /**
     * Translates the English unit and container words in a serving label
     * (e.g. "1 medium (118 g)", "1 slice", "330 ml can"); English labels are returned as they are.
     */
    private fun localizeServing(label: String, language: AppLanguage): String {
        // English labels are already in their source wording, so they skip the replacement loop
        // entirely and are returned as the same string.
        if (language == AppLanguage.ENGLISH) return label
        // Working copy that each replacement pair rewrites in turn. Every step starts from the
        // previous step's result, not from the original label.
        var out = label
        // Each language maps the same twelve English fragments in the same order. Label parts not
        // in the list, such as "g", "ml" or the numbers, are left as written, so plain labels like
        // "100 g" and "250 ml" come back unchanged in every language.
        val replacements = when (language) {
            // "1 tbsp" and "2 tbsp" are separate entries because each fragment includes its
            // leading count, letting the translated noun take the form that count needs. "bowl"
            // and "can" carry no count because in labels such as "250 g bowl" and "330 ml can"
            // they follow a weight or volume.
            AppLanguage.GERMAN -> listOf(
                "1 large" to "1 gro\u00dfes",
                "1 medium" to "1 mittleres",
                "1 slice" to "1 Scheibe",
                "1 tbsp" to "1 EL",
                "2 tbsp" to "2 EL",
                "1 scoop" to "1 Messl\u00f6ffel",
                "bowl" to "Sch\u00fcssel",
                "1 piece" to "1 St\u00fcck",
                "1 burger" to "1 Burger",
                "can" to "Dose",
                "1 serving" to "1 Portion",
                "1 sandwich" to "1 Sandwich",
            )
            // French: "330 ml can" becomes "330 ml canette". The loop passes its output forward,
            // so any English key later in the list is also matched inside text produced by earlier
            // pairs. A new translation must not contain a later key such as "can" or "1 serving".
            AppLanguage.FRENCH -> listOf(
                "1 large" to "1 gros",
                "1 medium" to "1 moyen",
                "1 slice" to "1 tranche",
                "1 tbsp" to "1 c. \u00e0 soupe",
                "2 tbsp" to "2 c. \u00e0 soupe",
                "1 scoop" to "1 dose",
                "bowl" to "bol",
                "1 piece" to "1 pi\u00e8ce",
                "1 burger" to "1 burger",
                "can" to "canette",
                "1 serving" to "1 portion",
                "1 sandwich" to "1 sandwich",
            )
            // Spanish trace for the peanut butter label "2 tbsp (32 g)": "1 tbsp" finds no match
            // because the count differs, then "2 tbsp" turns it into "2 cdas (32 g)". "330 ml can"
            // ends as "330 ml lata".
            AppLanguage.SPANISH -> listOf(
                "1 large" to "1 grande",
                "1 medium" to "1 mediano",
                "1 slice" to "1 rebanada",
                "1 tbsp" to "1 cda",
                "2 tbsp" to "2 cdas",
                "1 scoop" to "1 medida",
                "bowl" to "taz\u00f3n",
                "1 piece" to "1 pieza",
                "1 burger" to "1 hamburguesa",
                "can" to "lata",
                "1 serving" to "1 porci\u00f3n",
                "1 sandwich" to "1 s\u00e1ndwich",
            )
            // Portuguese: "1 slice (40 g)" becomes "1 fatia (40 g)" and "1 piece (160 g)" for
            // sarma becomes "1 unidade (160 g)". The parentheses and gram amounts pass through
            // unchanged.
            AppLanguage.PORTUGUESE -> listOf(
                "1 large" to "1 grande",
                "1 medium" to "1 m\u00e9dio",
                "1 slice" to "1 fatia",
                "1 tbsp" to "1 c. sopa",
                "2 tbsp" to "2 c. sopa",
                "1 scoop" to "1 medida",
                "bowl" to "tigela",
                "1 piece" to "1 unidade",
                "1 burger" to "1 hamb\u00farguer",
                "can" to "lata",
                "1 serving" to "1 por\u00e7\u00e3o",
                "1 sandwich" to "1 sandu\u00edche",
            )
            // Croatian: "bowl" is replaced wherever it sits, so "250 g bowl" becomes "250 g
            // zdjela" and "1 bowl (300 g)" becomes "1 zdjela (300 g)". "1 burger" maps to the same
            // text, so the burger label stays as it was.
            AppLanguage.CROATIAN -> listOf(
                "1 large" to "1 veliko",
                "1 medium" to "1 srednje",
                "1 slice" to "1 kri\u0161ka",
                "1 tbsp" to "1 \u017elica",
                "2 tbsp" to "2 \u017elice",
                "1 scoop" to "1 mjerica",
                "bowl" to "zdjela",
                "1 piece" to "1 komad",
                "1 burger" to "1 burger",
                "can" to "limenka",
                "1 serving" to "1 porcija",
                "1 sandwich" to "1 sendvi\u010d",
            )
            // Arabic: only the English fragment is replaced, so the leading digit and the amount
            // in parentheses stay in the label around the translated word, in their original
            // characters.
            AppLanguage.ARABIC -> listOf(
                "1 large" to "1 \u0643\u0628\u064a\u0631\u0629",
                "1 medium" to "1 \u0645\u062a\u0648\u0633\u0637\u0629",
                "1 slice" to "1 \u0634\u0631\u064a\u062d\u0629",
                "1 tbsp" to "1 \u0645\u0644\u0639\u0642\u0629 \u0643\u0628\u064a\u0631\u0629",
                "2 tbsp" to "2 \u0645\u0644\u0639\u0642\u0629 \u0643\u0628\u064a\u0631\u0629",
                "1 scoop" to "1 \u0645\u0643\u064a\u0627\u0644",
                "bowl" to "\u0648\u0639\u0627\u0621",
                "1 piece" to "1 \u0642\u0637\u0639\u0629",
                "1 burger" to "1 \u0628\u0631\u063a\u0631",
                "can" to "\u0639\u0644\u0628\u0629",
                "1 serving" to "1 \u062d\u0635\u0629",
                "1 sandwich" to "1 \u0633\u0627\u0646\u062f\u0648\u064a\u062a\u0634",
            )
            // Never reached because of the English early return above. The branch is still needed
            // so this when, used as a value, covers every AppLanguage.
            AppLanguage.ENGLISH -> emptyList()
        }
        // String.replace swaps every occurrence of the key, case-sensitively, and the pairs run in
        // list order. A label matching no key comes back unchanged, and an empty label stays
        // empty.
        replacements.forEach { (en, translated) -> out = out.replace(en, translated) }
        // Only unit and container words have changed. Numbers inside the label are carried over
        // character for character, so they still agree with the item's servingGrams where the
        // English label stated them.
        return out
    }

    /**
     * Arabic names, read by localized only for ARABIC. The map is declared after the functions,
     * but Kotlin initializes all of the object's properties in source order before outside code
     * can call localized, so the lookup finds the map filled. As with the other maps, any missing
     * id falls back to the English name.
     */
    private val names_ar: Map<String, String> = mapOf(
        "egg" to "\u0628\u064a\u0636\u0629 \u0643\u0627\u0645\u0644\u0629",
        "chicken" to "\u0635\u062f\u0631 \u062f\u062c\u0627\u062c \u0645\u0637\u0647\u0648",
        "rice" to "\u0623\u0631\u0632 \u0623\u0628\u064a\u0636 \u0645\u0637\u0647\u0648",
        "brown_rice" to "\u0623\u0631\u0632 \u0628\u0646\u064a \u0645\u0637\u0647\u0648",
        "oats" to "\u0634\u0648\u0641\u0627\u0646",
        "banana" to "\u0645\u0648\u0632",
        "apple" to "\u062a\u0641\u0627\u062d",
        "orange" to "\u0628\u0631\u062a\u0642\u0627\u0644",
        "greek_yogurt" to "\u0632\u0628\u0627\u062f\u064a \u064a\u0648\u0646\u0627\u0646\u064a 2%",
        "plain_yogurt" to "\u0632\u0628\u0627\u062f\u064a \u0637\u0628\u064a\u0639\u064a",
        "milk" to "\u062d\u0644\u064a\u0628 2%",
        "cottage" to "\u062c\u0628\u0646 \u0642\u0631\u064a\u0634",
        "tuna" to "\u062a\u0648\u0646\u0629 \u0628\u0627\u0644\u0645\u0627\u0621 \u0645\u0635\u0641\u0627\u0629",
        "salmon" to "\u0633\u0644\u0645\u0648\u0646 \u0645\u0637\u0647\u0648",
        "beef" to "\u0644\u062d\u0645 \u0628\u0642\u0631\u064a \u0642\u0644\u064a\u0644 \u0627\u0644\u062f\u0647\u0646 \u0645\u0637\u0647\u0648",
        "turkey" to "\u0635\u062f\u0631 \u062f\u064a\u0643 \u0631\u0648\u0645\u064a \u0645\u0637\u0647\u0648",
        "bread" to "\u062e\u0628\u0632 \u0642\u0645\u062d \u0643\u0627\u0645\u0644",
        "white_bread" to "\u062e\u0628\u0632 \u0623\u0628\u064a\u0636",
        "potato" to "\u0628\u0637\u0627\u0637\u0627 \u0645\u0633\u0644\u0648\u0642\u0629",
        "sweet_potato" to "\u0628\u0637\u0627\u0637\u0627 \u062d\u0644\u0648\u0629 \u0645\u0634\u0648\u064a\u0629",
        "broccoli" to "\u0628\u0631\u0648\u0643\u0644\u064a",
        "tomato" to "\u0637\u0645\u0627\u0637\u0645",
        "cucumber" to "\u062e\u064a\u0627\u0631",
        "avocado" to "\u0623\u0641\u0648\u0643\u0627\u062f\u0648",
        "olive_oil" to "\u0632\u064a\u062a \u0632\u064a\u062a\u0648\u0646",
        "almonds" to "\u0644\u0648\u0632",
        "peanut_butter" to "\u0632\u0628\u062f\u0629 \u0627\u0644\u0641\u0648\u0644 \u0627\u0644\u0633\u0648\u062f\u0627\u0646\u064a",
        "protein_shake" to "\u0645\u0634\u0631\u0648\u0628 \u0628\u0631\u0648\u062a\u064a\u0646 \u0645\u0635\u0644 \u0627\u0644\u0644\u0628\u0646",
        "pasta" to "\u0645\u0639\u0643\u0631\u0648\u0646\u0629 \u0645\u0637\u0647\u0648\u0629",
        "beans" to "\u0641\u0627\u0635\u0648\u0644\u064a\u0627 \u062d\u0645\u0631\u0627\u0621 \u0645\u0637\u0647\u0648\u0629",
        "lentils" to "\u0639\u062f\u0633 \u0645\u0637\u0647\u0648",
        "cevapi" to "\u062a\u0634\u064a\u0641\u0627\u0628\u064a",
        "burek" to "\u0628\u0648\u0631\u064a\u0643 \u0628\u0627\u0644\u0644\u062d\u0645",
        "sirnica" to "\u0641\u0637\u064a\u0631\u0629 \u0627\u0644\u062c\u0628\u0646 \u0633\u064a\u0631\u0646\u064a\u062a\u0633\u0627",
        "grah" to "\u064a\u062e\u0646\u0629 \u0627\u0644\u0641\u0627\u0635\u0648\u0644\u064a\u0627",
        "sarma" to "\u0633\u0627\u0631\u0645\u0627",
        "pizza" to "\u0628\u064a\u062a\u0632\u0627 \u0628\u0627\u0644\u062c\u0628\u0646",
        "burger" to "\u0628\u0631\u063a\u0631 \u0644\u062d\u0645 \u0628\u0642\u0631\u064a \u0645\u0639 \u062e\u0628\u0632",
        "fries" to "\u0628\u0637\u0627\u0637\u0633 \u0645\u0642\u0644\u064a\u0629",
        "dark_chocolate" to "\u0634\u0648\u0643\u0648\u0644\u0627\u062a\u0629 \u062f\u0627\u0643\u0646\u0629 70\u201385%",
        "coffee" to "\u0642\u0647\u0648\u0629 \u0633\u0648\u062f\u0627\u0621",
        "latte" to "\u0643\u0627\u0641\u064a\u0647 \u0644\u0627\u062a\u064a\u0647",
        "cola" to "\u0643\u0648\u0644\u0627",
        "cola_zero" to "\u0643\u0648\u0644\u0627 \u0628\u062f\u0648\u0646 \u0633\u0643\u0631",
        "watermelon" to "\u0628\u0637\u064a\u062e",
        "blueberries" to "\u062a\u0648\u062a \u0623\u0632\u0631\u0642",
        "strawberries" to "\u0641\u0631\u0627\u0648\u0644\u0629",
        "honey" to "\u0639\u0633\u0644",
        "cornflakes" to "\u0631\u0642\u0627\u0626\u0642 \u0627\u0644\u0630\u0631\u0629",
        "omelette" to "\u0639\u062c\u0629 \u0645\u0646 3 \u0628\u064a\u0636\u0627\u062a",
        "vegetable_soup" to "\u0634\u0648\u0631\u0628\u0629 \u062e\u0636\u0627\u0631",
        "chicken_soup" to "\u0634\u0648\u0631\u0628\u0629 \u062f\u062c\u0627\u062c",
        "chicken_sandwich" to "\u0633\u0627\u0646\u062f\u0648\u064a\u062a\u0634 \u062f\u062c\u0627\u062c",
    )

}
