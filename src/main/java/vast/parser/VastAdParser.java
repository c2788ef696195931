/*
 * Wraps an asynchronous VAST parse. parseVideoUrl hands a string to the parser task, whose result
 * listener reports to the ParserCallback and stores the two response parsers from the result. The
 * second parser supplies the media file URL, video duration and companion ad. The first serves the
 * tracking, impression, click-through, click-tracking and error getters. Until a result is stored,
 * the getters return empty lists, empty strings or -1, and destroy cancels the task.
 */
package vast.parser;

import vastmodel.Ad;
import vastmodel.TrackingEvent;
import vastmodel.Impression;
import vastmodel.CompanionAd;
import vastmodel.InlineAd;
import vastmodel.ClickTracking;
import vastresult.VastParseResult;

import java.util.ArrayList;

public class VastAdParser {
  private vastparsing.VastParserTask parserTask;
  private vastparsing.VastResponseParser firstResult;
  private vastparsing.VastResponseParser secondResult;
  /**
   * Companion ad taken from the first Ad's inline element of the second parser; it is the source
   * for the end-image URL and tracking.
   */
  private CompanionAd mSpecialLineCompanionAd;

  public VastAdParser(ParserCallback callback) {
    this.parserTask = new vastparsing.VastParserTask(new vastparsing.VastParserTask.OnResultListener() {
      @Override
      public void onResult(VastParseResult result) {
        // A parse exception is reported with its type and message, and both stored parsers keep
        // their previous values.
        if (result.hasException()) {
          callback.onParserFail(result.getAdException().getType(), result.getAdException().getMessage());
        } else {
          // Index 1 is the parser used for media and duration, and index 0 the one used for
          // tracking. Both are stored before the callback runs.
          vastparsing.VastResponseParser secondParser = result.getVastResponseParserArray()[1];
          VastAdParser.this.secondResult = secondParser;
          VastAdParser.this.firstResult = result.getVastResponseParserArray()[0];
          // Success is reported only when the second parser exists and yields a media URL. Any
          // exception while reading the URL becomes a VAST_PARSER_ERROR failure instead.
          if (secondParser != null) {
            try {
              String mediaFileUrl = secondParser.getMediaFileUrl(secondParser, 0);
              callback.onParserSuccess(mediaFileUrl);
            } catch (Exception e) {
              callback.onParserFail("VAST_PARSER_ERROR", e.getMessage());
            }
          } else {
            callback.onParserFail("VAST_PARSER_ERROR", "parser error");
          }
          // Runs after the callback, so getEndImageUrl and getEndImageTrack called from inside
          // onParserSuccess still see the previous companion ad. Any failure here, such as a
          // missing parser or empty ad list, is swallowed and leaves the field unchanged.
          try {
            InlineAd inline = ((Ad) VastAdParser.this.secondResult.getVast().getAds().get(0)).getInline();
            VastAdParser.this.mSpecialLineCompanionAd = vastparsing.VastResponseParser.getCompanionAd(inline);
          } catch (Exception e) {
          }
        }
      }
    });
  }

  public void destroy() {
    vastparsing.VastParserTask localVastParserTask = this.parserTask;
    if (localVastParserTask != null) {
      localVastParserTask.cancel();
    }
  }

  public ArrayList<vastmodel.TrackingEvent> getAllTrackings() {
    vastparsing.VastResponseParser localVastResponseParser = this.firstResult;
    if (localVastResponseParser != null) {
      return localVastResponseParser.getAllTrackings(localVastResponseParser, 0);
    }
    return new ArrayList();
  }

  public String getClickThroughUrl() {
    vastparsing.VastResponseParser localVastResponseParser = this.firstResult;
    if (localVastResponseParser != null) {
      return localVastResponseParser.getClickThroughUrl(localVastResponseParser, 0);
    }
    return "";
  }

  public ArrayList<ClickTracking> getClickTrackings() {
    vastparsing.VastResponseParser localVastResponseParser = this.firstResult;
    if (localVastResponseParser != null) {
      return localVastResponseParser.getClickTrackings(localVastResponseParser, 0);
    }
    return new ArrayList();
  }

  /**
   * Returns the value of the first companion tracking event named "creativeView", or an empty
   * string if there is no companion ad or no such event.
   */
  public String getEndImageTrack() {
    if ((this.mSpecialLineCompanionAd != null) && (this.mSpecialLineCompanionAd.getTrackingEvents() != null)) {
      java.util.Iterator localIterator = this.mSpecialLineCompanionAd.getTrackingEvents().iterator();
      while (localIterator.hasNext())
      {
        vastmodel.TrackingEvent localTrackingEvent = (vastmodel.TrackingEvent)localIterator.next();
        if (localTrackingEvent.getEvent().equals("creativeView")) {
          return localTrackingEvent.getValue();
        }
      }
    }
    return "";
  }

  public String getEndImageUrl() {
    if ((this.mSpecialLineCompanionAd != null) && (this.mSpecialLineCompanionAd.getStaticResource() != null)) {
      return this.mSpecialLineCompanionAd.getStaticResource().getValue();
    }
    return "";
  }

  public String getErrorUrl() {
    vastparsing.VastResponseParser localVastResponseParser = this.firstResult;
    if (localVastResponseParser != null) {
      return localVastResponseParser.getError(localVastResponseParser, 0);
    }
    return "";
  }

  public ArrayList<Impression> getImpressions() {
    vastparsing.VastResponseParser localVastResponseParser = this.firstResult;
    if (localVastResponseParser != null) {
      return localVastResponseParser.getImpressions(localVastResponseParser, 0);
    }
    return new ArrayList();
  }

  /**
   * Converts the duration to milliseconds and integer-divides by 1000, so 90500 ms gives 90
   * seconds. Returns -1 before any successful parse.
   */
  public int getVideoDuration() {
    if (this.secondResult != null) {
      return (int)(timeutil.TimeConverter.getMsFrom(this.secondResult.getVideoDuration(this.secondResult, 0)) / 1000L);
    }
    return -1;
  }

  /**
   * Starts parsing the given string; the listener set up in the constructor delivers the outcome
   * later.
   */
  public void parseVideoUrl(String paramString) {
    vastparsing.VastParserTask localVastParserTask = this.parserTask;
    if (localVastParserTask != null) {
      localVastParserTask.extract(paramString);
    }
  }

  /**
   * Receives the parse outcome: a failure with an error type and message, or success with the
   * media file URL.
   */
  public interface ParserCallback {
    void onParserFail(String paramString1, String paramString2);

    void onParserSuccess(String paramString);
  }
}
