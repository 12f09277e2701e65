package app.download;

public class BatchValidator implements Validator
  {
    private static final BatchValidator INSTANCE = new BatchValidator();

    // Checks every value; when errors may be skipped, the last one is thrown at the end
    @Override
    public void checkAll(Item item, String[] values)
    {
      ValidationException lastEx = null;

      for (int i = 0; i < values.length; i++) {
        try {
          item.check(values[i]);
        } catch (ValidationException ex) {
          if (!item.continueOnError())
            throw ex;
          lastEx = ex;
        }
      }

      if (lastEx != null)
        throw lastEx;
    }

    @Override
    public Validator getInstance() {
      return INSTANCE;
    }
  }
