/*
 * Reads the offer list out of the result object: walks its fields, parses each array element with
 * TravelCreditSubmission.parse and skips every other field.
 */
package de.fenvonia.flinkster.api.hal3.credit;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"travelCreditSubmission":[TravelCreditSubmission, ...]}.
 */
public class TravelCreditsResponse extends HAL3ResponseObject {

    /**
     * Starts empty, so an answer without the array yields an empty list rather than null.
     * getSubmissionList returns this same list, not a copy.
     */
    private ArrayList<TravelCreditSubmission> submissionList = new ArrayList<>();

    @Override
    protected void parseResult(JsonParser jp) throws IOException {
        checkStartObject(jp);
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            if (isField("travelCreditSubmission", jp.getCurrentName())) {
                checkStartArray(jp);
                current = jp.nextToken();
                while (current != JsonToken.END_ARRAY) {
                    TravelCreditSubmission submission = new TravelCreditSubmission();
                    // After parse the parser sits on the element's closing brace, so the following
                    // nextToken reaches the next element or the array's end.
                    submission.parse(jp);
                    submissionList.add(submission);
                    current = jp.nextToken();
                }
            } else {
                jp.nextToken();
                skip(jp);
            }
            current = jp.nextToken();
        }
    }

    public List<TravelCreditSubmission> getSubmissionList() {
        return submissionList;
    }
}
