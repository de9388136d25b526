package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.identity.intents.model.CountrySpecification;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.internal.firebase_auth_api.zzahv;
import com.google.android.gms.internal.location.zze;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

// One creator shared by many parcelable types; the type code picks which one is read or allocated.
public final class TypedParcelableCreator implements Parcelable.Creator {
    public final int type;

    public TypedParcelableCreator(int field) {
        this.type = field;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        TokenParser tokenParser = null;
        boolean booleanout = false;
        switch (this.type) {
            case 0:
                String token = parcel.readString();

                try {
                    tokenParser = TokenParser.parse(token);
                } catch (ParseException e) {
                    ErrorLogger.log(e);
                }
                return tokenParser;
            case 1:
                StatusCode statusCode = null;
                int code = parcel.readInt();

                try {
                    statusCode = StatusCodes.getStatusCode(code);
                } catch (StatusException e2) {
                    ErrorLogger.log(e2);
                }
                return statusCode;
            case 2:
                String countryCode = null;
                int specEnd = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < specEnd) {
                    int readField = parcel.readInt();
                    switch ((char) readField) {
                        case '\u0002':
                            countryCode = ParcelFieldReader.readString(readField, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(specEnd, parcel);
                CountrySpecification countrySpecification = new CountrySpecification();
                countrySpecification.a = countryCode;
                return countrySpecification;
            case 3:
                LatLng target = null;
                int cameraEnd = ParcelFieldReader.readHeader(parcel);
                float floatOut = 0.0f;
                float floatOut2 = 0.0f;
                float floatOut3 = 0.0f;
                while (parcel.dataPosition() < cameraEnd) {
                    int readField2 = parcel.readInt();
                    switch ((char) readField2) {
                        case '\u0002':
                            target = (LatLng) ParcelFieldReader.readParcelable(parcel, readField2, LatLng.CREATOR);
                            break;
                        case '\u0003':
                            floatOut = ParcelFieldReader.readFloat(readField2, parcel);
                            break;
                        case '\u0004':
                            floatOut2 = ParcelFieldReader.readFloat(readField2, parcel);
                            break;
                        case '\u0005':
                            floatOut3 = ParcelFieldReader.readFloat(readField2, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField2, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(cameraEnd, parcel);
                CameraPosition cameraPosition = new CameraPosition(target, floatOut, floatOut2, floatOut3);
                return cameraPosition;
            case 4:
                int activityEnd = ParcelFieldReader.readHeader(parcel);
                String name = null;
                String identifier = null;
                long time = 0;
                int confidence = 0;
                int type = 0;
                int versionCode = 0;
                while (parcel.dataPosition() < activityEnd) {
                    int readField3 = parcel.readInt();
                    switch ((char) readField3) {
                        case '\u0001':
                            versionCode = ParcelFieldReader.readInt(readField3, parcel);
                            break;
                        case '\u0002':
                            time = ParcelFieldReader.readLong(readField3, parcel);
                            break;
                        case '\u0003':
                            name = ParcelFieldReader.readString(readField3, parcel);
                            break;
                        case '\u0004':
                            type = ParcelFieldReader.readInt(readField3, parcel);
                            break;
                        case '\u0005':
                            confidence = ParcelFieldReader.readInt(readField3, parcel);
                            break;
                        case '\u0006':
                            identifier = ParcelFieldReader.readString(readField3, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField3, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(activityEnd, parcel);
                ActivityRecord activityRecord = new ActivityRecord(versionCode, time, name, type, confidence, identifier);
                return activityRecord;
            case 5:
                int accountEnd = ParcelFieldReader.readHeader(parcel);
                String type2 = null;
                String id = null;
                String name2 = null;
                String displayName = null;
                boolean isSignedIn = false;
                String avatarImageUrl = null;
                boolean isEduAccount = false;
                String eduAccountAgeStatus = null;
                int eduAccountEntity = 0;
                String eduAccountControls = null;
                String eduAccountNonce = null;
                while (parcel.dataPosition() < accountEnd) {
                    int readField4 = parcel.readInt();
                    switch ((char) readField4) {
                        case '\u0001':
                            type2 = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\u0002':
                            id = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\u0003':
                            name2 = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\u0004':
                            displayName = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\u0005':
                            isSignedIn = ParcelFieldReader.readBoolean(readField4, parcel);
                            break;
                        case '\u0006':
                            avatarImageUrl = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\u0007':
                            isEduAccount = ParcelFieldReader.readBoolean(readField4, parcel);
                            break;
                        case '\b':
                            eduAccountAgeStatus = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case '\t':
                            eduAccountEntity = ParcelFieldReader.readInt(readField4, parcel);
                            break;
                        case '\n':
                            eduAccountControls = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        case 11:
                            eduAccountNonce = ParcelFieldReader.readString(readField4, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField4, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(accountEnd, parcel);
                AccountInfo accountInfo = new AccountInfo(type2, id, name2, displayName, isSignedIn, avatarImageUrl, isEduAccount, eduAccountAgeStatus, eduAccountEntity, eduAccountControls, eduAccountNonce);
                return accountInfo;
            case 6:
                int dataItemEnd = ParcelFieldReader.readHeader(parcel);
                long version = 0;
                Bundle data = null;
                String uri = null;
                int hostSyncStatus = 0;
                int memberSyncStatus = 0;
                byte[] assetUri = null;
                while (parcel.dataPosition() < dataItemEnd) {
                    int readField5 = parcel.readInt();
                    switch ((char) readField5) {
                        case '\u0001':
                            uri = ParcelFieldReader.readString(readField5, parcel);
                            break;
                        case '\u0002':
                            hostSyncStatus = ParcelFieldReader.readInt(readField5, parcel);
                            break;
                        case '\u0003':
                            version = ParcelFieldReader.readLong(readField5, parcel);
                            break;
                        case '\u0004':
                            assetUri = ParcelFieldReader.readByteArray(readField5, parcel);
                            break;
                        case '\u0005':
                            data = ParcelFieldReader.readBundle(readField5, parcel);
                            break;
                        case '\u03e8':
                            memberSyncStatus = ParcelFieldReader.readInt(readField5, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField5, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(dataItemEnd, parcel);
                DataItem dataItem = new DataItem(memberSyncStatus, uri, hostSyncStatus, version, assetUri, data);
                return dataItem;
            case 7:
                int placesEnd = ParcelFieldReader.readHeader(parcel);
                String phone = null;
                String originalId = null;
                String localeId = null;
                String placeId = null;
                String status = null;
                String canonicalId = null;
                String attribution = null;
                String wheelchairAccess = null;
                String alias = null;
                ImageRef icon = null;
                long latitude = 0;
                long longitude = 0;
                while (parcel.dataPosition() < placesEnd) {
                    int readField6 = parcel.readInt();
                    switch ((char) readField6) {
                        case '\u0002':
                            phone = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\u0003':
                            originalId = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\u0004':
                            latitude = ParcelFieldReader.readLong(readField6, parcel);
                            break;
                        case '\u0005':
                            localeId = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\u0006':
                            placeId = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\u0007':
                            status = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\b':
                            canonicalId = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\t':
                            attribution = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\n':
                            wheelchairAccess = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case 11:
                            longitude = ParcelFieldReader.readLong(readField6, parcel);
                            break;
                        case '\f':
                            alias = ParcelFieldReader.readString(readField6, parcel);
                            break;
                        case '\r':
                            icon = (ImageRef) ParcelFieldReader.readParcelable(parcel, readField6, ImageRef.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField6, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(placesEnd, parcel);
                PlacesDetail placesDetail = new PlacesDetail(phone, originalId, latitude, localeId, placeId, status, canonicalId, attribution, wheelchairAccess, longitude, alias, icon);
                return placesDetail;
            case 8:
                String label = null;
                int listingEnd = ParcelFieldReader.readHeader(parcel);
                String kind = null;
                int num = 0;
                while (parcel.dataPosition() < listingEnd) {
                    int readField7 = parcel.readInt();
                    char type3 = (char) readField7;
                    if (type3 == '\u0001') {
                        kind = ParcelFieldReader.readString(readField7, parcel);
                    } else if (type3 == '\u0002') {
                        label = ParcelFieldReader.readString(readField7, parcel);
                    } else if (type3 != '\u0003') {
                        ParcelFieldReader.skipUnknownField(readField7, parcel);
                    } else {
                        num = ParcelFieldReader.readInt(readField7, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(listingEnd, parcel);
                ListingKey listingKey = new ListingKey(kind, label, num);
                return listingKey;
            case 9:
                int tag = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < tag) {
                    int readField8 = parcel.readInt();
                    if (((char) readField8) != '\u0001') {
                        ParcelFieldReader.skipUnknownField(readField8, parcel);
                    } else {
                        booleanout = ParcelFieldReader.readBoolean(readField8, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(tag, parcel);
                FlagHolder flagHolder = new FlagHolder(booleanout);
                return flagHolder;
            case 10:
                int done = ParcelFieldReader.readHeader(parcel);
                zze location = null;
                long timestamp = Long.MAX_VALUE;
                int status2 = 0;
                boolean isRefresh = false;
                while (parcel.dataPosition() < done) {
                    int readField9 = parcel.readInt();
                    char type5 = (char) readField9;
                    if (type5 == '\u0001') {
                        timestamp = ParcelFieldReader.readLong(readField9, parcel);
                    } else if (type5 == '\u0002') {
                        status2 = ParcelFieldReader.readInt(readField9, parcel);
                    } else if (type5 == '\u0003') {
                        isRefresh = ParcelFieldReader.readBoolean(readField9, parcel);
                    } else if (type5 != '\u0005') {
                        ParcelFieldReader.skipUnknownField(readField9, parcel);
                    } else {
                        location = (zze) ParcelFieldReader.readParcelable(parcel, readField9, zze.CREATOR);
                    }
                }
                ParcelFieldReader.finishHeader(done, parcel);
                LocationUpdate locationUpdate = new LocationUpdate(timestamp, status2, isRefresh, location);
                return locationUpdate;
            case 11:
                CardInfo cardInfo = null;
                String source = null;
                int walletOptions = ParcelFieldReader.readHeader(parcel);
                CountryRecord walletCountry = null;
                String sessionId = null;
                UserAddress billingParams = null;
                Bundle shippingAddressRequired = null;
                Bundle createWalletObjectsRequest = null;
                String theme = null;
                while (parcel.dataPosition() < walletOptions) {
                    int readField10 = parcel.readInt();
                    switch ((char) readField10) {
                        case '\u0001':
                            source = ParcelFieldReader.readString(readField10, parcel);
                            break;
                        case '\u0002':
                            cardInfo = (CardInfo) ParcelFieldReader.readParcelable(parcel, readField10, CardInfo.CREATOR);
                            break;
                        case '\u0003':
                            billingParams = (UserAddress) ParcelFieldReader.readParcelable(parcel, readField10, UserAddress.CREATOR);
                            break;
                        case '\u0004':
                            walletCountry = (CountryRecord) ParcelFieldReader.readParcelable(parcel, readField10, CountryRecord.CREATOR);
                            break;
                        case '\u0005':
                            sessionId = ParcelFieldReader.readString(readField10, parcel);
                            break;
                        case '\u0006':
                            shippingAddressRequired = ParcelFieldReader.readBundle(readField10, parcel);
                            break;
                        case '\u0007':
                            theme = ParcelFieldReader.readString(readField10, parcel);
                            break;
                        case '\b':
                            createWalletObjectsRequest = ParcelFieldReader.readBundle(readField10, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField10, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(walletOptions, parcel);
                WalletParams walletParams = new WalletParams();
                walletParams.a = source;
                walletParams.b = cardInfo;
                walletParams.c = billingParams;
                walletParams.d = walletCountry;
                walletParams.e = sessionId;
                walletParams.f = shippingAddressRequired;
                walletParams.g = theme;
                walletParams.n = createWalletObjectsRequest;
                return walletParams;
            case '\f':
                int phoneEnd = ParcelFieldReader.readHeader(parcel);
                String number = null;
                String suffix = null;
                String name3 = null;
                String number2 = null;
                String originalNumber = null;
                String normalizedNumber = null;
                String shortNumber = null;
                boolean isEmergencyNumber = false;
                while (parcel.dataPosition() < phoneEnd) {
                    int readField11 = parcel.readInt();
                    switch ((char) readField11) {
                        case '\u0001':
                            number = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0002':
                            suffix = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0003':
                            originalNumber = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0004':
                            name3 = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0005':
                            number2 = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0006':
                            normalizedNumber = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        case '\u0007':
                            isEmergencyNumber = ParcelFieldReader.readBoolean(readField11, parcel);
                            break;
                        case '\b':
                            shortNumber = ParcelFieldReader.readString(readField11, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField11, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(phoneEnd, parcel);
                PhoneInfo phoneInfo = new PhoneInfo(number, suffix, number2, name3, originalNumber, normalizedNumber, isEmergencyNumber, shortNumber);
                return phoneInfo;
            case '\r':
                int settingsEnd = ParcelFieldReader.readHeader(parcel);
                String channelId = null;
                String token2 = null;
                String networkOperator = null;
                String serial = null;
                String mobileDeviceId = null;
                int versionCode2 = 0;
                boolean isMobileDevice = false;
                boolean isSimMissing = false;
                boolean isAirplaneModeOn = false;
                boolean isSystemUpdateReceived = false;
                while (parcel.dataPosition() < settingsEnd) {
                    int readField12 = parcel.readInt();
                    switch ((char) readField12) {
                        case '\u0002':
                            versionCode2 = ParcelFieldReader.readInt(readField12, parcel);
                            break;
                        case '\u0003':
                            isSimMissing = ParcelFieldReader.readBoolean(readField12, parcel);
                            break;
                        case '\u0004':
                            isMobileDevice = ParcelFieldReader.readBoolean(readField12, parcel);
                            break;
                        case '\u0005':
                            channelId = ParcelFieldReader.readString(readField12, parcel);
                            break;
                        case '\u0006':
                            token2 = ParcelFieldReader.readString(readField12, parcel);
                            break;
                        case '\u0007':
                            networkOperator = ParcelFieldReader.readString(readField12, parcel);
                            break;
                        case '\b':
                            serial = ParcelFieldReader.readString(readField12, parcel);
                            break;
                        case '\t':
                            mobileDeviceId = ParcelFieldReader.readString(readField12, parcel);
                            break;
                        case '\n':
                            isAirplaneModeOn = ParcelFieldReader.readBoolean(readField12, parcel);
                            break;
                        case 11:
                            isSystemUpdateReceived = ParcelFieldReader.readBoolean(readField12, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField12, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(settingsEnd, parcel);
                SettingsFlags settingsFlags = new SettingsFlags(versionCode2, isSimMissing, isMobileDevice, channelId, token2, networkOperator, serial, mobileDeviceId, isAirplaneModeOn, isSystemUpdateReceived);
                return settingsFlags;
            case 14:
                int locationStatus = ParcelFieldReader.readHeader(parcel);
                int versionCode3 = 1000;
                SlotRecord[] slots = null;
                long id2 = 0;
                int cellStatus = 1;
                int waifuStatus = 1;
                while (parcel.dataPosition() < locationStatus) {
                    int readField13 = parcel.readInt();
                    switch ((char) readField13) {
                        case '\u0001':
                            cellStatus = ParcelFieldReader.readInt(readField13, parcel);
                            break;
                        case '\u0002':
                            waifuStatus = ParcelFieldReader.readInt(readField13, parcel);
                            break;
                        case '\u0003':
                            id2 = ParcelFieldReader.readLong(readField13, parcel);
                            break;
                        case '\u0004':
                            versionCode3 = ParcelFieldReader.readInt(readField13, parcel);
                            break;
                        case '\u0005':
                            slots = (SlotRecord[]) ParcelFieldReader.readTypedArray(parcel, readField13, SlotRecord.CREATOR);
                            break;
                        case '\u0006':
                            ParcelFieldReader.readBoolean(readField13, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField13, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(locationStatus, parcel);
                LocationAvailability locationAvailability = new LocationAvailability(versionCode3, cellStatus, waifuStatus, id2, slots);
                return locationAvailability;
            case 15:
                RequirementsRecord requirementsRecord = null;
                boolean isCompassEnabled = false;
                int panoramaOptions = ParcelFieldReader.readHeader(parcel);
                boolean enablePanning = false;
                RouteInfo panningGestureEnabled = null;
                ArrayList zoomGesturesEnabled = null;
                ConfigHolder tiltGesturesEnabled = null;
                ExtraInfo useViewLifecycleInFragment = null;
                boolean zoomEnabled = false;
                boolean isVisible = true;
                String userNavigationEnabled = null;
                Bundle zOrderOnTop = null;
                byte[] useDynamicLocator = null;
                while (parcel.dataPosition() < panoramaOptions) {
                    int readField14 = parcel.readInt();
                    switch ((char) readField14) {
                        case '\u0001':
                            isCompassEnabled = ParcelFieldReader.readBoolean(readField14, parcel);
                            break;
                        case '\u0002':
                            enablePanning = ParcelFieldReader.readBoolean(readField14, parcel);
                            break;
                        case '\u0003':
                            panningGestureEnabled = (RouteInfo) ParcelFieldReader.readParcelable(parcel, readField14, RouteInfo.CREATOR);
                            break;
                        case '\u0004':
                            zoomEnabled = ParcelFieldReader.readBoolean(readField14, parcel);
                            break;
                        case '\u0005':
                            requirementsRecord = (RequirementsRecord) ParcelFieldReader.readParcelable(parcel, readField14, RequirementsRecord.CREATOR);
                            break;
                        case '\u0006':
                            zoomGesturesEnabled = ParcelFieldReader.readArrayList(readField14, parcel);
                            break;
                        case '\u0007':
                            tiltGesturesEnabled = (ConfigHolder) ParcelFieldReader.readParcelable(parcel, readField14, ConfigHolder.CREATOR);
                            break;
                        case '\b':
                            useViewLifecycleInFragment = (ExtraInfo) ParcelFieldReader.readParcelable(parcel, readField14, ExtraInfo.CREATOR);
                            break;
                        case '\t':
                            isVisible = ParcelFieldReader.readBoolean(readField14, parcel);
                            break;
                        case '\n':
                            userNavigationEnabled = ParcelFieldReader.readString(readField14, parcel);
                            break;
                        case 11:
                            zOrderOnTop = ParcelFieldReader.readBundle(readField14, parcel);
                            break;
                        case '\f':
                            useDynamicLocator = ParcelFieldReader.readByteArray(readField14, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField14, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(panoramaOptions, parcel);
                PanoramaOptions panoramaOptions2 = new PanoramaOptions();
                panoramaOptions2.a = isCompassEnabled;
                panoramaOptions2.b = enablePanning;
                panoramaOptions2.c = panningGestureEnabled;
                panoramaOptions2.d = zoomEnabled;
                panoramaOptions2.e = requirementsRecord;
                panoramaOptions2.f = zoomGesturesEnabled;
                panoramaOptions2.g = tiltGesturesEnabled;
                panoramaOptions2.n = useViewLifecycleInFragment;
                panoramaOptions2.p = isVisible;
                panoramaOptions2.x = userNavigationEnabled;
                panoramaOptions2.y = useDynamicLocator;
                panoramaOptions2.A = zOrderOnTop;
                return panoramaOptions2;
            case 16:
                int timeEnd = ParcelFieldReader.readHeader(parcel);
                long id3 = 0;
                while (parcel.dataPosition() < timeEnd) {
                    int readField15 = parcel.readInt();
                    if (((char) readField15) != '\u0001') {
                        ParcelFieldReader.skipUnknownField(readField15, parcel);
                    } else {
                        id3 = ParcelFieldReader.readLong(readField15, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(timeEnd, parcel);
                TimeHolder timeHolder = new TimeHolder(id3);
                return timeHolder;
            case 17:
                int mapOptionsEnd = ParcelFieldReader.readHeader(parcel);
                int mapMode = 0;
                int versionCode4 = 0;
                byte zOrderOnTop2 = -1;
                byte useViewLifecycleInFragment2 = -1;
                CameraPosition model = null;
                byte flatBuildingsEnabled = -1;
                byte userLocationButtonEnabled = -1;
                byte zoomControlsEnabled = -1;
                byte rotateGesturesEnabled = -1;
                byte tiltGesturesEnabled2 = -1;
                byte compassEnabled = -1;
                byte liteMode = -1;
                byte mapToolbarEnabled = -1;
                byte zoomGesturesEnabled2 = -1;
                byte useDynamicLocator2 = -1;
                Float minZoomPreference = null;
                Float maxZoomPreference = null;
                LatLngBounds latLngBounds = null;
                Integer ambientEnabled = null;
                String mapId = null;
                while (parcel.dataPosition() < mapOptionsEnd) {
                    int readField16 = parcel.readInt();
                    switch ((char) readField16) {
                        case '\u0002':
                            zOrderOnTop2 = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\u0003':
                            useViewLifecycleInFragment2 = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\u0004':
                            versionCode4 = ParcelFieldReader.readInt(readField16, parcel);
                            break;
                        case '\u0005':
                            model = (CameraPosition) ParcelFieldReader.readParcelable(parcel, readField16, CameraPosition.CREATOR);
                            break;
                        case '\u0006':
                            flatBuildingsEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\u0007':
                            userLocationButtonEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\b':
                            zoomControlsEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\t':
                            rotateGesturesEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\n':
                            tiltGesturesEnabled2 = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case 11:
                            compassEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\f':
                            liteMode = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case '\r':
                        case '\u0016':
                        default:
                            ParcelFieldReader.skipUnknownField(readField16, parcel);
                            break;
                        case 14:
                            zoomGesturesEnabled2 = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case 15:
                            mapToolbarEnabled = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case 16:
                            minZoomPreference = ParcelFieldReader.readFloatObject(readField16, parcel);
                            break;
                        case 17:
                            maxZoomPreference = ParcelFieldReader.readFloatObject(readField16, parcel);
                            break;
                        case 18:
                            latLngBounds = (LatLngBounds) ParcelFieldReader.readParcelable(parcel, readField16, LatLngBounds.CREATOR);
                            break;
                        case 19:
                            useDynamicLocator2 = ParcelFieldReader.readByte(readField16, parcel);
                            break;
                        case 20:
                            ambientEnabled = ParcelFieldReader.readIntegerObject(readField16, parcel);
                            break;
                        case 21:
                            mapId = ParcelFieldReader.readString(readField16, parcel);
                            break;
                        case 23:
                            mapMode = ParcelFieldReader.readInt(readField16, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(mapOptionsEnd, parcel);
                GoogleMapOptions googleMapOptions = new GoogleMapOptions(0);
                googleMapOptions.c = -1;
                googleMapOptions.C = null;
                googleMapOptions.D = null;
                googleMapOptions.E = null;
                googleMapOptions.H = null;
                googleMapOptions.I = null;
                googleMapOptions.a = ByteConverter.toBoolean(zOrderOnTop2);
                googleMapOptions.b = ByteConverter.toBoolean(useViewLifecycleInFragment2);
                googleMapOptions.c = versionCode4;
                googleMapOptions.d = model;
                googleMapOptions.e = ByteConverter.toBoolean(flatBuildingsEnabled);
                googleMapOptions.f = ByteConverter.toBoolean(userLocationButtonEnabled);
                googleMapOptions.g = ByteConverter.toBoolean(zoomControlsEnabled);
                googleMapOptions.n = ByteConverter.toBoolean(rotateGesturesEnabled);
                googleMapOptions.p = ByteConverter.toBoolean(tiltGesturesEnabled2);
                googleMapOptions.x = ByteConverter.toBoolean(compassEnabled);
                googleMapOptions.y = ByteConverter.toBoolean(liteMode);
                googleMapOptions.A = ByteConverter.toBoolean(zoomGesturesEnabled2);
                googleMapOptions.B = ByteConverter.toBoolean(mapToolbarEnabled);
                googleMapOptions.C = minZoomPreference;
                googleMapOptions.D = maxZoomPreference;
                googleMapOptions.E = latLngBounds;
                googleMapOptions.F = ByteConverter.toBoolean(useDynamicLocator2);
                googleMapOptions.H = ambientEnabled;
                googleMapOptions.I = mapId;
                googleMapOptions.K = mapMode;
                return googleMapOptions;
            case 18:
                int queryEnd = ParcelFieldReader.readHeader(parcel);
                String query = null;
                while (parcel.dataPosition() < queryEnd) {
                    int readField17 = parcel.readInt();
                    if (((char) readField17) != '\u0001') {
                        ParcelFieldReader.skipUnknownField(readField17, parcel);
                    } else {
                        query = ParcelFieldReader.readString(readField17, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(queryEnd, parcel);
                SearchQuery searchQuery = new SearchQuery(query);
                return searchQuery;
            case 19:
                int zOrderOnTop3 = ParcelFieldReader.readHeader(parcel);
                float speedLimit = 0.0f;
                int versionCode5 = 0;
                int type6 = 0;
                boolean isGpsOn = false;
                ParamRecord params = null;
                while (parcel.dataPosition() < zOrderOnTop3) {
                    int readField18 = parcel.readInt();
                    char type7 = (char) readField18;
                    if (type7 == '\u0002') {
                        speedLimit = ParcelFieldReader.readFloat(readField18, parcel);
                    } else if (type7 == '\u0003') {
                        versionCode5 = ParcelFieldReader.readInt(readField18, parcel);
                    } else if (type7 == '\u0004') {
                        type6 = ParcelFieldReader.readInt(readField18, parcel);
                    } else if (type7 == '\u0005') {
                        isGpsOn = ParcelFieldReader.readBoolean(readField18, parcel);
                    } else if (type7 != '\u0006') {
                        ParcelFieldReader.skipUnknownField(readField18, parcel);
                    } else {
                        params = (ParamRecord) ParcelFieldReader.readParcelable(parcel, readField18, ParamRecord.CREATOR);
                    }
                }
                ParcelFieldReader.finishHeader(zOrderOnTop3, parcel);
                TileRequest tileRequest = new TileRequest(speedLimit, versionCode5, type6, isGpsOn, params);
                return tileRequest;
            case 20:
                int zOrderOnTop4 = ParcelFieldReader.readHeader(parcel);
                double minDistance = 0.0d;
                int distanceMap = 0;
                LatLngRecord distanceInterpolator = null;
                boolean durationInterpolator = false;
                TimeRange zoomGesturesEnabled3 = null;
                int debugEnabled = 0;
                double clusterHideAnimationDuration = 0.0d;
                while (parcel.dataPosition() < zOrderOnTop4) {
                    int readField19 = parcel.readInt();
                    switch ((char) readField19) {
                        case '\u0002':
                            minDistance = ParcelFieldReader.readDouble(readField19, parcel);
                            break;
                        case '\u0003':
                            durationInterpolator = ParcelFieldReader.readBoolean(readField19, parcel);
                            break;
                        case '\u0004':
                            distanceMap = ParcelFieldReader.readInt(readField19, parcel);
                            break;
                        case '\u0005':
                            distanceInterpolator = (LatLngRecord) ParcelFieldReader.readParcelable(parcel, readField19, LatLngRecord.CREATOR);
                            break;
                        case '\u0006':
                            debugEnabled = ParcelFieldReader.readInt(readField19, parcel);
                            break;
                        case '\u0007':
                            zoomGesturesEnabled3 = (TimeRange) ParcelFieldReader.readParcelable(parcel, readField19, TimeRange.CREATOR);
                            break;
                        case '\b':
                            clusterHideAnimationDuration = ParcelFieldReader.readDouble(readField19, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField19, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(zOrderOnTop4, parcel);
                ClusterOptions clusterOptions = new ClusterOptions();
                clusterOptions.a = minDistance;
                clusterOptions.b = durationInterpolator;
                clusterOptions.c = distanceMap;
                clusterOptions.d = distanceInterpolator;
                clusterOptions.e = debugEnabled;
                clusterOptions.f = zoomGesturesEnabled3;
                clusterOptions.g = clusterHideAnimationDuration;
                return clusterOptions;
            case 21:
                int indoorEnd = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < indoorEnd) {
                    int readField20 = parcel.readInt();
                    if (((char) readField20) != '\u0001') {
                        ParcelFieldReader.skipUnknownField(readField20, parcel);
                    } else {
                        booleanout = ParcelFieldReader.readBoolean(readField20, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(indoorEnd, parcel);
                IndoorFlag indoorFlag = new IndoorFlag(booleanout);
                return indoorFlag;
            case 22:
                int toggleEnd = ParcelFieldReader.readHeader(parcel);
                zze loc = null;
                while (parcel.dataPosition() < toggleEnd) {
                    int readField21 = parcel.readInt();
                    char type8 = (char) readField21;
                    if (type8 == '\u0001') {
                        booleanout = ParcelFieldReader.readBoolean(readField21, parcel);
                    } else if (type8 != '\u0002') {
                        ParcelFieldReader.skipUnknownField(readField21, parcel);
                    } else {
                        loc = (zze) ParcelFieldReader.readParcelable(parcel, readField21, zze.CREATOR);
                    }
                }
                ParcelFieldReader.finishHeader(toggleEnd, parcel);
                ToggleState toggleState = new ToggleState(booleanout, loc);
                return toggleState;
            case 23:
                int debugAreaCirclesEnabled = ParcelFieldReader.readHeader(parcel);
                TileRequest tile = null;
                double radius = 0.0d;
                while (parcel.dataPosition() < debugAreaCirclesEnabled) {
                    int readField22 = parcel.readInt();
                    char type10 = (char) readField22;
                    if (type10 == '\u0002') {
                        tile = (TileRequest) ParcelFieldReader.readParcelable(parcel, readField22, TileRequest.CREATOR);
                    } else if (type10 != '\u0003') {
                        ParcelFieldReader.skipUnknownField(readField22, parcel);
                    } else {
                        radius = ParcelFieldReader.readDouble(readField22, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(debugAreaCirclesEnabled, parcel);
                RadiusCircle radiusCircle = new RadiusCircle(tile, radius);
                return radiusCircle;
            case 24:
                String source2 = null;
                int isoNum = 0;
                int countryEnd = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < countryEnd) {
                    int readField23 = parcel.readInt();
                    char type11 = (char) readField23;
                    if (type11 == '\u0002') {
                        isoNum = ParcelFieldReader.readInt(readField23, parcel);
                    } else if (type11 != '\u0003') {
                        ParcelFieldReader.skipUnknownField(readField23, parcel);
                    } else {
                        source2 = ParcelFieldReader.readString(readField23, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(countryEnd, parcel);
                CountryRecord countryRecord2 = new CountryRecord();
                countryRecord2.a = isoNum;
                countryRecord2.b = source2;
                return countryRecord2;
            case 25:
                zzahv tokenData = null;
                PhoneInfo phone2 = null;
                String title = null;
                String version2 = null;
                ArrayList list = null;
                ArrayList list2 = null;
                String iin = null;
                Boolean flow = null;
                ServiceInfo service = null;
                ErrorInfo error = null;
                SessionInfo session = null;
                ArrayList list3 = null;
                int locale = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < locale) {
                    int readField24 = parcel.readInt();
                    switch ((char) readField24) {
                        case '\u0001':
                            tokenData = (zzahv) ParcelFieldReader.readParcelable(parcel, readField24, zzahv.CREATOR);
                            break;
                        case '\u0002':
                            phone2 = (PhoneInfo) ParcelFieldReader.readParcelable(parcel, readField24, PhoneInfo.CREATOR);
                            break;
                        case '\u0003':
                            title = ParcelFieldReader.readString(readField24, parcel);
                            break;
                        case '\u0004':
                            version2 = ParcelFieldReader.readString(readField24, parcel);
                            break;
                        case '\u0005':
                            list = ParcelFieldReader.readTypedList(parcel, readField24, PhoneInfo.CREATOR);
                            break;
                        case '\u0006':
                            list2 = ParcelFieldReader.readStringArrayList(readField24, parcel);
                            break;
                        case '\u0007':
                            iin = ParcelFieldReader.readString(readField24, parcel);
                            break;
                        case '\b':
                            flow = ParcelFieldReader.readBooleanObject(readField24, parcel);
                            break;
                        case '\t':
                            service = (ServiceInfo) ParcelFieldReader.readParcelable(parcel, readField24, ServiceInfo.CREATOR);
                            break;
                        case '\n':
                            booleanout = ParcelFieldReader.readBoolean(readField24, parcel);
                            break;
                        case 11:
                            error = (ErrorInfo) ParcelFieldReader.readParcelable(parcel, readField24, ErrorInfo.CREATOR);
                            break;
                        case '\f':
                            session = (SessionInfo) ParcelFieldReader.readParcelable(parcel, readField24, SessionInfo.CREATOR);
                            break;
                        case '\r':
                            list3 = ParcelFieldReader.readTypedList(parcel, readField24, ItemRecord.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(readField24, parcel);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(locale, parcel);
                AuthRequest authRequest = new AuthRequest();
                authRequest.a = tokenData;
                authRequest.b = phone2;
                authRequest.c = title;
                authRequest.d = version2;
                authRequest.e = list;
                authRequest.f = list2;
                authRequest.g = iin;
                authRequest.n = flow;
                authRequest.p = service;
                authRequest.x = booleanout;
                authRequest.y = error;
                authRequest.A = session;
                authRequest.B = list3;
                return authRequest;
            case 26:
                int appFlagEnd = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < appFlagEnd) {
                    int readField25 = parcel.readInt();
                    if (((char) readField25) != '\u0001') {
                        ParcelFieldReader.skipUnknownField(readField25, parcel);
                    } else {
                        booleanout = ParcelFieldReader.readBoolean(readField25, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(appFlagEnd, parcel);
                AppFlag appFlag = new AppFlag(booleanout);
                return appFlag;
            case 27:
                long duration = Long.MAX_VALUE;
                long maxWaitTime = Long.MAX_VALUE;
                long minUpdateInterval = -1;
                int hertz = Integer.MAX_VALUE;
                boolean waitForAccurateLocation = false;
                long expirationTime = 0;
                float minDisplacement = 0.0f;
                int ampRate = 102;
                zze trigger = null;
                int numUpdates = 0;
                int throttleMode = 0;
                long expirationDuration = 600000;
                boolean smallestDisplacement = false;
                long maxUpdateAgeMillis = 3600000;
                WorkSource source3 = new WorkSource();
                int requestEnd = ParcelFieldReader.readHeader(parcel);
                while (parcel.dataPosition() < requestEnd) {
                    int readField26 = parcel.readInt();
                    switch ((char) readField26) {
                        case '\u0001':
                            ampRate = ParcelFieldReader.readInt(readField26, parcel);
                            break;
                        case '\u0002':
                            maxUpdateAgeMillis = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case '\u0003':
                            expirationDuration = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case '\u0004':
                        case '\u0012':
                        case '\u0013':
                        default:
                            ParcelFieldReader.skipUnknownField(readField26, parcel);
                            break;
                        case '\u0005':
                            duration = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case '\u0006':
                            hertz = ParcelFieldReader.readInt(readField26, parcel);
                            break;
                        case '\u0007':
                            minDisplacement = ParcelFieldReader.readFloat(readField26, parcel);
                            break;
                        case '\b':
                            expirationTime = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case '\t':
                            waitForAccurateLocation = ParcelFieldReader.readBoolean(readField26, parcel);
                            break;
                        case '\n':
                            maxWaitTime = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case 11:
                            minUpdateInterval = ParcelFieldReader.readLong(readField26, parcel);
                            break;
                        case '\f':
                            numUpdates = ParcelFieldReader.readInt(readField26, parcel);
                            break;
                        case '\r':
                            throttleMode = ParcelFieldReader.readInt(readField26, parcel);
                            break;
                        case 15:
                            smallestDisplacement = ParcelFieldReader.readBoolean(readField26, parcel);
                            break;
                        case 16:
                            source3 = (WorkSource) ParcelFieldReader.readParcelable(parcel, readField26, WorkSource.CREATOR);
                            break;
                        case 17:
                            trigger = (zze) ParcelFieldReader.readParcelable(parcel, readField26, zze.CREATOR);
                            break;
                    }
                }
                ParcelFieldReader.finishHeader(requestEnd, parcel);
                LocationRequest locationRequest = new LocationRequest(ampRate, maxUpdateAgeMillis, expirationDuration, expirationTime, duration, maxWaitTime, hertz, minDisplacement, waitForAccurateLocation, minUpdateInterval, numUpdates, throttleMode, smallestDisplacement, source3, trigger);
                return locationRequest;
            case 28:
                int configEnd = ParcelFieldReader.readHeader(parcel);
                int configVersion = 0;
                Bundle bundle = null;
                while (parcel.dataPosition() < configEnd) {
                    int readField27 = parcel.readInt();
                    char type13 = (char) readField27;
                    if (type13 == '\u0002') {
                        configVersion = ParcelFieldReader.readInt(readField27, parcel);
                    } else if (type13 != '\u0003') {
                        ParcelFieldReader.skipUnknownField(readField27, parcel);
                    } else {
                        bundle = ParcelFieldReader.readBundle(readField27, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(configEnd, parcel);
                ConfigHolder configHolder = new ConfigHolder(configVersion, bundle);
                return configHolder;
            default:
                int defaultEnd = ParcelFieldReader.readHeader(parcel);
                int version3 = 0;
                int minDistanceMeters = 0;
                int timeout = 0;
                boolean isDebugActivityDurationEnabled = false;
                boolean isEnabled = false;
                while (parcel.dataPosition() < defaultEnd) {
                    int readField28 = parcel.readInt();
                    char type14 = (char) readField28;
                    if (type14 == '\u0001') {
                        version3 = ParcelFieldReader.readInt(readField28, parcel);
                    } else if (type14 == '\u0002') {
                        isEnabled = ParcelFieldReader.readBoolean(readField28, parcel);
                    } else if (type14 == '\u0003') {
                        isDebugActivityDurationEnabled = ParcelFieldReader.readBoolean(readField28, parcel);
                    } else if (type14 == '\u0004') {
                        timeout = ParcelFieldReader.readInt(readField28, parcel);
                    } else if (type14 != '\u0005') {
                        ParcelFieldReader.skipUnknownField(readField28, parcel);
                    } else {
                        minDistanceMeters = ParcelFieldReader.readInt(readField28, parcel);
                    }
                }
                ParcelFieldReader.finishHeader(defaultEnd, parcel);
                DefaultRecord defaultRecord = new DefaultRecord(version3, isEnabled, isDebugActivityDurationEnabled, timeout, minDistanceMeters);
                return defaultRecord;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new TokenParser[size];
            case 1:
                return new StatusCode[size];
            case 2:
                return new CountrySpecification[size];
            case 3:
                return new CameraPosition[size];
            case 4:
                return new ActivityRecord[size];
            case 5:
                return new AccountInfo[size];
            case 6:
                return new DataItem[size];
            case 7:
                return new PlacesDetail[size];
            case 8:
                return new ListingKey[size];
            case 9:
                return new FlagHolder[size];
            case 10:
                return new LocationUpdate[size];
            case 11:
                return new WalletParams[size];
            case '\f':
                return new PhoneInfo[size];
            case '\r':
                return new SettingsFlags[size];
            case 14:
                return new LocationAvailability[size];
            case 15:
                return new PanoramaOptions[size];
            case 16:
                return new TimeHolder[size];
            case 17:
                return new GoogleMapOptions[size];
            case 18:
                return new SearchQuery[size];
            case 19:
                return new TileRequest[size];
            case 20:
                return new ClusterOptions[size];
            case 21:
                return new IndoorFlag[size];
            case 22:
                return new ToggleState[size];
            case 23:
                return new RadiusCircle[size];
            case 24:
                return new CountryRecord[size];
            case 25:
                return new AuthRequest[size];
            case 26:
                return new AppFlag[size];
            case 27:
                return new LocationRequest[size];
            case 28:
                return new ConfigHolder[size];
            default:
                return new DefaultRecord[size];
        }
    }
}
