/*
 * Holds a fixed two-level catalogue of place categories as interface constants, which are
 * implicitly public static final and created once when the interface is initialized. Each
 * ChildItem is built from a label and a hyphenated key. Each CategoryGroup combines a title, a
 * drawable resource and a list of those items. allCategories orders the eleven groups, and
 * featuredTypes reuses six of the same item instances. Items must be declared above the groups
 * that list them, because a forward reference by simple name in these initializers does not
 * compile.
 */
package app.format;

import app.journey.ui.CategoryGroup;
import app.journey.ui.ChildItem;

import com.calvinix.lechalapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * This class is basically the categories to be shown.
 */
public interface PlaceCategories {

    /**
     * Each block opens with its group's "All" entry, whose key names the whole group, here
     * "accommodation", rather than a narrower type.
     */
    ChildItem allAccommodation = new ChildItem("All", "accommodation");
    ChildItem hotel = new ChildItem("Hotel", "hotel");
    ChildItem motel = new ChildItem("Motel", "motel");
    ChildItem hostel = new ChildItem("Hostel", "hostel");
    ChildItem camping = new ChildItem("Camping", "camping");


    /**
     * Keys follow the labels with commas and "or" dropped: "City, Town or Village" becomes
     * "city-town-village".
     */
    ChildItem allAdministrativeAreas = new ChildItem("All", "administrative-areas-buildings");
    ChildItem administrativeRegion =
            new ChildItem("Administrative Region", "administrative-region");
    ChildItem cityTownVillage =
            new ChildItem("City, Town or Village", "city-town-village");
    ChildItem outdoorAreaComplex =
            new ChildItem("Outdoor Area/Complex", "outdoor-area-complex");
    ChildItem building =
            new ChildItem("Building", "building");


    /**
     * The key "business-services" and the group title "Business & services" are written
     * separately, so editing one leaves the other unchanged.
     */
    ChildItem allBusinessServices = new ChildItem("All", "business-services");
    ChildItem atmBankExchange = new ChildItem("ATM/Bank/Exchange", "atm-bank-exchange");
    ChildItem policeEmergency = new ChildItem("Police/Emergency", "police-emergency");
    ChildItem postOffice = new ChildItem("Post Office", "post-office");
    ChildItem touristInformation = new ChildItem("Tourist Information", "tourist-information");
    ChildItem petrolStation = new ChildItem("Petrol Station", "petrol-station");
    ChildItem carRental = new ChildItem("Car Rental", "car-rental");
    ChildItem carDealerRepair = new ChildItem("Car Dealer/Repair", "car-dealer-repair");
    ChildItem travelAgency = new ChildItem("Travel Agency", "travel-agency");
    /**
     * The key uses "communication" while the label reads "Communications". Labels and keys are
     * independent strings throughout.
     */
    ChildItem communicationsMedia = new ChildItem("Communications/Media", "communication-media");
    ChildItem businessIndustry = new ChildItem("Business/Industry", "business-industry");
    ChildItem service = new ChildItem("Service", "service");


    /**
     * Five items, later grouped under the title "Eat & drink".
     */
    ChildItem allEatDrink = new ChildItem("All", "eat-drink");
    ChildItem restaurant = new ChildItem("Restaurant", "restaurant");
    ChildItem snacksFastFood = new ChildItem("Snacks/Fast food", "snacks-fast-food");
    ChildItem barPub = new ChildItem("Bar/Pub", "bar-pub");
    ChildItem coffeeTea = new ChildItem("Coffee/Tea", "coffee-tea");


    ChildItem allFacilities = new ChildItem("All", "facilities");
    /**
     * The key splits "health-care" into two words, unlike the label's "Healthcare".
     */
    ChildItem hospitalHealthcareFacility =
            new ChildItem("Hospital or Healthcare Facility", "hospital-health-care-facility");
    ChildItem educationalFacility =
            new ChildItem("Educational Facility", "education-facility");
    ChildItem governmentCommunityFacility =
            new ChildItem("Government or Community Facility", "government-community-facility");
    ChildItem library =
            new ChildItem("Library", "library");
    /**
     * The label says "Expo", while the key says "fair".
     */
    ChildItem expoConventionFacility =
            new ChildItem("Expo & Convention Facility", "fair-convention-facility");
    ChildItem parkingFacility =
            new ChildItem("Parking Facility", "parking-facility");
    /**
     * The label "Public Bathroom/Rest Area" pairs with the key "toilet-rest-area".
     */
    ChildItem publicBathroomRestArea =
            new ChildItem("Public Bathroom/Rest Area", "toilet-rest-area");
    ChildItem sportFacilityVenue =
            new ChildItem("Sport Facility/Venue", "sports-facility-venue");
    ChildItem facility =
            new ChildItem("Facility", "facility");
    ChildItem religiousPlace =
            new ChildItem("Religious Place", "religious-place");


    /**
     * The key "dance-night-club" splits nightclub into two words.
     */
    ChildItem allGoingOut = new ChildItem("All", "going-out");
    ChildItem danceNightclub = new ChildItem("Dance or Nightclub", "dance-night-club");
    ChildItem cinema = new ChildItem("Cinema", "cinema");
    ChildItem theatreMusicCulture = new ChildItem("Theater, Music & Culture", "theatre-music-culture");
    ChildItem casino = new ChildItem("Casino", "casino");


    ChildItem allLeisureOutdoor = new ChildItem("All", "leisure-outdoor");
    ChildItem recreation = new ChildItem("Recreation", "recreation");
    /**
     * The label "Theme Park" pairs with the key "amusement-holiday-park".
     */
    ChildItem themePark = new ChildItem("Theme Park", "amusement-holiday-park");


    ChildItem allNaturalGeographical = new ChildItem("All", "natural-geographical");
    ChildItem bodyOfWater = new ChildItem("Body of Water", "body-of-water");
    ChildItem mountainHill = new ChildItem("Mountain or Hill", "mountain-hill");
    /**
     * The label says "Underwater", while the key says "undersea".
     */
    ChildItem underseaFeature = new ChildItem("Underwater Feature", "undersea-feature");
    ChildItem forestHeathVegetation =
            new ChildItem("Forest, Heath or Other Vegetation", "forest-heath-vegetation");


    ChildItem allShopping = new ChildItem("All", "shopping");
    ChildItem kioskConvenienceStore = new ChildItem("Kiosk/24-7/Convenience Store", "kiosk-convenience-store");
    /**
     * The label "Shopping Center" pairs with the key "mall"; further down, "Electronics" pairs
     * with "electronics-shop" and "Store" with "shop".
     */
    ChildItem shoppingCenter = new ChildItem("Shopping Center", "mall");
    ChildItem departmentStore = new ChildItem("Department Store", "department-store");
    ChildItem foodDrink = new ChildItem("Food & Drink", "food-drink");
    ChildItem bookshop = new ChildItem("Book Shop", "bookshop");
    ChildItem pharmacy = new ChildItem("Pharmacy", "pharmacy");
    ChildItem electronics = new ChildItem("Electronics", "electronics-shop");
    /**
     * "DIY/Garden center" pairs with "hardware-house-garden-shop".
     */
    ChildItem diyGardenCenter =
            new ChildItem("DIY/Garden center", "hardware-house-garden-shop");
    ChildItem clothingAccessories =
            new ChildItem("Clothing & Accessories", "clothing-accessories-shop");
    ChildItem outdoorSports =
            new ChildItem("Outdoor Sports", "sport-outdoor-shop");
    ChildItem store =
            new ChildItem("Store", "shop");


    /**
     * Only two specific types besides the "All" entry.
     */
    ChildItem allSightsMuseums = new ChildItem("All", "sights-museums");
    ChildItem landmarkAttraction =
            new ChildItem("Landmark/Attraction", "landmark-attraction");
    ChildItem museum =
            new ChildItem("Museum", "museum");


    ChildItem allTransport = new ChildItem("All", "transport");
    ChildItem airport = new ChildItem("Airport", "airport");
    ChildItem railwayStation = new ChildItem("Railway Station", "railway-station");
    /**
     * The label "Public Transit" pairs with the key "public-transport".
     */
    ChildItem publicTransit = new ChildItem("Public Transit", "public-transport");
    ChildItem ferryTerminal = new ChildItem("Ferry Terminal", "ferry-terminal");
    ChildItem taxiStand = new ChildItem("Taxi Stand", "taxi-stand");


    /**
     * Every group lists its "All" item first, followed by the specific types in the order passed
     * to Arrays.asList.
     */
    CategoryGroup accommodationCategory = new CategoryGroup("Accommodation", R.drawable.ic_accommodation,
            Arrays.asList(allAccommodation, hotel, motel, hostel, camping));

    /**
     * The icon for this group is R.drawable.ic_ad.
     */
    CategoryGroup administrativeCategory = new CategoryGroup("Administrative areas/buildings",
            R.drawable.ic_ad,
            Arrays.asList(allAdministrativeAreas, administrativeRegion, cityTownVillage, outdoorAreaComplex, building));

    /**
     * Twelve items, the same count as shopping and the most of any group.
     */
    CategoryGroup businessCategory = new CategoryGroup("Business & services", R.drawable.ic_business,
            Arrays.asList(allBusinessServices, atmBankExchange, policeEmergency, postOffice, touristInformation,
                    petrolStation, carRental, carDealerRepair, travelAgency, communicationsMedia, businessIndustry,
                    service));

    /**
     * Five items, the same count as accommodation, administrative, going out and natural.
     */
    CategoryGroup eatDrinkCategory = new CategoryGroup("Eat & drink", R.drawable.ic_food,
            Arrays.asList(allEatDrink, restaurant, snacksFastFood, barPub, coffeeTea));

    /**
     * Eleven items, ending with "Facility" and "Religious Place".
     */
    CategoryGroup facilitiesCategory = new CategoryGroup("Facilities", R.drawable.ic_facilities,
            Arrays.asList(allFacilities, hospitalHealthcareFacility, educationalFacility, governmentCommunityFacility,
                    library, expoConventionFacility, parkingFacility, publicBathroomRestArea, sportFacilityVenue,
                    facility, religiousPlace));

    /**
     * Five items, ending with "Casino".
     */
    CategoryGroup goingOutCategory = new CategoryGroup("Going out", R.drawable.ic_going_out,
            Arrays.asList(allGoingOut, danceNightclub, cinema, theatreMusicCulture, casino));

    /**
     * Three items; sights & museums is the only other group this small.
     */
    CategoryGroup leisureOutdoorCategory = new CategoryGroup("Leisure & outdoor", R.drawable.ic_leisure_outdoor,
            Arrays.asList(allLeisureOutdoor, recreation, themePark));


    /**
     * Five items; the key of "Underwater Feature" differs from its label.
     */
    CategoryGroup naturalGeographicalCategory = new CategoryGroup("Natural or geographical", R.drawable.ic_natural,
            Arrays.asList(allNaturalGeographical, bodyOfWater, mountainHill, underseaFeature, forestHeathVegetation));

    /**
     * Twelve items, two of which, kioskConvenienceStore and pharmacy, also appear in
     * featuredTypes.
     */
    CategoryGroup shoppingCategory = new CategoryGroup("Shopping", R.drawable.ic_shopping,
            Arrays.asList(allShopping, kioskConvenienceStore, shoppingCenter, departmentStore, foodDrink,
                    bookshop, pharmacy, electronics, diyGardenCenter, clothingAccessories, outdoorSports, store));

    /**
     * Three items: "All", landmark and museum.
     */
    CategoryGroup sightsMuseumsCategory = new CategoryGroup("Sights & museums", R.drawable.ic_sights,
            Arrays.asList(allSightsMuseums, landmarkAttraction, museum));

    /**
     * Six items, listed last in allCategories.
     */
    CategoryGroup transportCategory = new CategoryGroup("Transport", R.drawable.ic_transport,
            Arrays.asList(allTransport, airport, railwayStation, publicTransit, ferryTerminal, taxiStand));

    /**
     * A group declared above but left out of this list does not appear in it. Arrays.asList gives
     * a fixed-size list, so add and remove throw UnsupportedOperationException, while set would
     * replace an element of this shared constant.
     */
    List<CategoryGroup> allCategories = Arrays.asList(accommodationCategory,
            administrativeCategory, businessCategory, eatDrinkCategory, facilitiesCategory,
            goingOutCategory, leisureOutdoorCategory, naturalGeographicalCategory, shoppingCategory,
            sightsMuseumsCategory, transportCategory);

    /**
     * Six items drawn from three groups (shopping, eat & drink, business), reused by reference
     * rather than copied.
     */
    ChildItem[] featuredTypes = new ChildItem[]{kioskConvenienceStore, restaurant, coffeeTea,
            atmBankExchange, pharmacy, petrolStation};

}
